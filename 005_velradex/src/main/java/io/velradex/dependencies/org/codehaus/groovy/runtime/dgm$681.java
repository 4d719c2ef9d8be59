/*
 * Exposes toSorted for an Object array receiver as a meta-method. Both entry points cast the
 * receiver to Object[] and return the result of DefaultGroovyMethods.toSorted, with no arguments
 * passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$681 extends GeneratedMetaMethod {
    public dgm$681(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Object[]) object);}

    /**
     * A primitive array such as int[] is not an Object[], so it fails this cast with
     * ClassCastException. An array like String[] passes the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Object[]) object);
    }
}

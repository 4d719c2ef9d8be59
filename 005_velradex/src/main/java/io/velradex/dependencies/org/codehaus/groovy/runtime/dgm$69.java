/*
 * Exposes collectEntries for an Object array receiver as a meta-method. Both entry points cast the
 * receiver to Object[] and return DefaultGroovyMethods.collectEntries of it, so the call's
 * arguments are not used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$69 extends GeneratedMetaMethod {
    public dgm$69(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.collectEntries((java.lang.Object[]) object);}

    /**
     * This form takes no transforming argument, so only the array contents determine the result. A
     * primitive array fails the Object[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((java.lang.Object[]) object);
    }
}

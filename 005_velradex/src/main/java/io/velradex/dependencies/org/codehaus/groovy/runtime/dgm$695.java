/*
 * Exposes toSpreadMap for an Object array receiver as a meta-method. Both entry points cast the
 * receiver to Object[] and return the map that DefaultGroovyMethods.toSpreadMap builds from it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$695 extends GeneratedMetaMethod {
    public dgm$695(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSpreadMap((java.lang.Object[]) object);}

    /**
     * The array alone supplies the map contents, and nothing in argumentArray is passed on. A
     * primitive array fails the Object[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((java.lang.Object[]) object);
    }
}

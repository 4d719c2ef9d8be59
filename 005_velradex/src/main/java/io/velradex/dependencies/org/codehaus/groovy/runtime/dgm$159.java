/*
 * Exposes DefaultGroovyMethods.each for Iterable receivers. The receiver and the first argument
 * are cast, and the delegate's result is returned instead of null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$159 extends GeneratedMetaMethod {
    public dgm$159(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The Iterable cast fixes the overload, so a List receiver bound here still uses the Iterable
     * version.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.lang.Iterable) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the Closure cast; after it, only argumentArray[0] is read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.lang.Iterable) object,
                (Closure) argumentArray[0]
        );
    }
    
}

/*
 * Exposes DefaultGroovyMethods.each for Set receivers. The Set cast binds the call to that
 * overload rather than the Collection one, and the delegate's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$165 extends GeneratedMetaMethod {
    public dgm$165(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is a direct call without coercion; a non-Closure first argument gives
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.util.Set) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces first, then reads only argumentArray[0].
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.util.Set) object,
                (Closure) argumentArray[0]
        );
    }
    
}

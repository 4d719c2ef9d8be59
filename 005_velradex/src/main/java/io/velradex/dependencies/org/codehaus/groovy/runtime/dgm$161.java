/*
 * Exposes DefaultGroovyMethods.each for Collection receivers. The receiver is cast to Collection
 * and the first argument to Closure, and the delegate's result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$161 extends GeneratedMetaMethod {
    public dgm$161(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * There is no coercion here: a receiver that is not a Collection fails with
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.util.Collection) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the first element of the coerced array reaches the delegate.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.util.Collection) object,
                (Closure) argumentArray[0]
        );
    }
    
}

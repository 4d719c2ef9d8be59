/*
 * Exposes DefaultGroovyMethods.eachCombination for Iterable receivers. The receiver is cast to
 * Iterable and the first argument to Closure, and null is always returned because the delegate's
 * result is not passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$169 extends GeneratedMetaMethod {
    public dgm$169(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path skips coercion, so a missing first argument gives ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.eachCombination(
                (java.lang.Iterable) object,
                (Closure) args[0]
        );
        // Callers always receive null, whatever the closure was handed.
        return null;
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion precedes the Closure cast; after it, only the first element is read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachCombination(
                (java.lang.Iterable) object,
                (Closure) argumentArray[0]
        );
        return null;
    }
    
}

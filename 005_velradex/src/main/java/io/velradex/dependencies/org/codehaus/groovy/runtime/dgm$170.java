/*
 * Exposes DefaultGroovyMethods.eachPermutation for Iterable receivers. The receiver and the first
 * argument are cast to Iterable and Closure, and unlike eachCombination the delegate's result is
 * returned rather than null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$170 extends GeneratedMetaMethod {
    public dgm$170(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This direct call has no coercion, so a non-Closure first argument gives ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.eachPermutation(
                (java.lang.Iterable) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces first, then reads only argumentArray[0]; extra elements are ignored.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.eachPermutation(
                (java.lang.Iterable) object,
                (Closure) argumentArray[0]
        );
    }
    
}

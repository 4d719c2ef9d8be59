/*
 * Exposes DefaultGroovyMethods.dropWhile for Iterable receivers. The two entry points differ only
 * in that doMethodInvoke coerces arguments first, and both return the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$153 extends GeneratedMetaMethod {
    /**
     * Hands the descriptor values to the superclass; this class keeps no fields of its own.
     */
    public dgm$153(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (java.lang.Iterable) object,
                (Closure) args[0]
        );
    }


    /**
     * The receiver is cast to Iterable, so any List or Set also passes this cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (java.lang.Iterable) object,
                (Closure) argumentArray[0]
        );
    }
    
}

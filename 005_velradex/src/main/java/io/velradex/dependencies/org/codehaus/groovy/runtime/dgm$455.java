/*
 * Dispatches permutations on an Iterable receiver with a Closure argument to the static helper,
 * passing the closure through untouched and returning the helper's result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$455 extends GeneratedMetaMethod {

    public dgm$455(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A first argument that is not a Closure fails the cast with ClassCastException before the
     * helper runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.permutations((Iterable) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.permutations((Iterable) object, (Closure) argumentArray[0]);
    }
}

/*
 * Exposes the Groovy toUnique extension for an Iterable receiver with no extra argument as a
 * meta-method; both entry points pass only the receiver, cast to Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$714 extends GeneratedMetaMethod {

    public dgm$714(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterable) object);
    }
    /**
     * Coercion runs first but contributes nothing to the call; a receiver that is not an Iterable,
     * such as an array, fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterable) object);
    }

}

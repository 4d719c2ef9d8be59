/*
 * Combines two Iterables through the static plus helper as a meta method, keeping a wildcard type
 * on the receiver and casting the argument to the raw Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$464 extends GeneratedMetaMethod {

    public dgm$464(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Iterable<?>) object, (Iterable) args[0]);
    }

    /**
     * The coerced array replaces the caller's array before the second Iterable is read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Iterable<?>) object, (Iterable) argumentArray[0]);
    }
}

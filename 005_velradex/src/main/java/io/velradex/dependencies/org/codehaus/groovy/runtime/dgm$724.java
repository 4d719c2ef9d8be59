/*
 * Exposes the Groovy transpose extension for a List receiver as a meta-method; both entry points
 * ignore the arguments and pass only the receiver, cast to java.util.List.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$724 extends GeneratedMetaMethod {

    public dgm$724(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.transpose((List) object);
    }
    /**
     * Coercion runs first but contributes nothing to the call; an array receiver fails the List
     * cast before anything is transposed.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.transpose((List) object);
    }

}

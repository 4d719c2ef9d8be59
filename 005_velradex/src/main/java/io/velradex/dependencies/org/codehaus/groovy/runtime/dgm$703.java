/*
 * Wraps the Groovy toString extension for an int[] receiver as a meta-method; both entry points
 * cast the receiver to int[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$703 extends GeneratedMetaMethod {

    public dgm$703(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((int[])object);
    }

    /**
     * Coercion runs before the call, yet only the receiver is passed on; an Integer[] receiver
     * fails the int[] cast, since primitive and boxed arrays differ.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((int[])object);
    }
    
}

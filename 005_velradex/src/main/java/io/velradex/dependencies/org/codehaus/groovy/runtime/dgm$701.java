/*
 * Wraps the Groovy toString extension for a double[] receiver as a meta-method; both entry points
 * cast the receiver to double[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$701 extends GeneratedMetaMethod {

    public dgm$701(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((double[])object);
    }
    /**
     * Coercion runs before the call, yet only the receiver is passed on; a float[] or other
     * receiver fails the double[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((double[])object);
    }

}

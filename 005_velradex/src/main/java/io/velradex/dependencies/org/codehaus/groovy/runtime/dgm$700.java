/*
 * Wraps the Groovy toString extension for a char[] receiver as a meta-method; both invoke and
 * doMethodInvoke cast the receiver to char[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$700 extends GeneratedMetaMethod {

    public dgm$700(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((char[])object);
    }

    /**
     * Coercion runs first, but no argument reaches the delegate; any non-char[] receiver throws
     * ClassCastException here.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((char[])object);
    }
    
}

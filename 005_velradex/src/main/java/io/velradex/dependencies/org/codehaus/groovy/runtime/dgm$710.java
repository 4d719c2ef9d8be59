/*
 * Wraps the Groovy toString extension for a map receiver as a meta-method; both entry points cast
 * the receiver to java.util.AbstractMap and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.AbstractMap;

public class dgm$710 extends GeneratedMetaMethod {

    public dgm$710(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((AbstractMap) object);
    }
    /**
     * The receiver must extend AbstractMap, not merely implement Map; a Map built on another base
     * class fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((AbstractMap) object);
    }

}

/*
 * Wraps the Groovy toString extension for a collection receiver as a meta-method; both entry
 * points cast the receiver to java.util.AbstractCollection and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.AbstractCollection;

public class dgm$709 extends GeneratedMetaMethod {

    public dgm$709(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((AbstractCollection) object);
    }
    /**
     * The receiver must extend AbstractCollection, not merely implement Collection; a Collection
     * built on another base class fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((AbstractCollection) object);
    }

}

/*
 * Exposes the Groovy collectEntries extension for an Iterable receiver as a meta-method; both
 * entry points ignore the arguments and pass only the receiver, cast to Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$70 extends GeneratedMetaMethod {

    public dgm$70(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public  Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Iterable) object);
    }
    /**
     * A receiver that is not an Iterable fails the cast with ClassCastException before any entries
     * are collected.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Iterable) object);
    }

}

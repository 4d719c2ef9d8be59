/*
 * Wraps the Groovy toString extension for a long[] receiver as a meta-method; both entry points
 * cast the receiver to long[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$704 extends GeneratedMetaMethod {

    public dgm$704(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((long[])object);
    }

    /**
     * Coercion runs before the call, yet only the receiver is passed on; an int[] receiver fails
     * the long[] cast, since array casts do not widen.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((long[])object);
    }
}

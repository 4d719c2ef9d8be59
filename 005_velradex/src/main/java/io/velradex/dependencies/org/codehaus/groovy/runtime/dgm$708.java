/*
 * Wraps the general Groovy toString extension as a meta-method; the receiver is passed uncast, so
 * any object, including null, reaches the delegate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$708 extends GeneratedMetaMethod {

    public dgm$708(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString(object);
    }
    
    /**
     * Unlike the array variants, no cast is applied here, so this path never throws
     * ClassCastException itself.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString(object);
    }
}

/*
 * Exposes DefaultGroovyMethods.asCollection for an Iterable receiver as a meta method with no
 * arguments. Both invoke and doMethodInvoke delegate to that single static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$34 extends GeneratedMetaMethod {
    // types: Iterable 
    public dgm$34(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that does not implement Iterable throws ClassCastException here.
        return DefaultGroovyMethods.asCollection((Iterable) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.asCollection((Iterable) object);
    }
}

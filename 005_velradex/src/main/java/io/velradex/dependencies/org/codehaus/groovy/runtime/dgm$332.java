/*
 * Exposes DefaultGroovyMethods.init for a List receiver as a meta method with no arguments. invoke
 * and doMethodInvoke both cast the receiver and delegate to the same static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$332 extends GeneratedMetaMethod {
    // types: List 
    public dgm$332(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a List throws ClassCastException here, and args is not read.
        return DefaultGroovyMethods.init(((List) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.init(((List) object));
    }
}

/*
 * Wraps DefaultGroovyMethods.count on a byte array receiver, with the value to count passed as a
 * plain Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$109 extends GeneratedMetaMethod {
    public dgm$109(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] is passed uncast, so any Object reaches count; only the receiver cast can fail
        // here.
        return DefaultGroovyMethods.count((byte[]) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The coerced first argument is handed on as an Object.
        return DefaultGroovyMethods.count((byte[]) object, argumentArray[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.minus for an Object[] receiver with an Object[] argument as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$414 extends GeneratedMetaMethod {
    public dgm$414(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Object[]) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // The argument array is converted first, then its first element is cast to Object[]; a
        // null element passes the cast unchanged.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Object[]) arguments[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.minus for a java.util.Map receiver with a Map argument as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$426 extends GeneratedMetaMethod {
    public dgm$426(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.util.Map) object, (java.util.Map) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        // Arguments are converted before the casts; a receiver or first argument that is not a Map
        // throws ClassCastException before minus runs.
        return DefaultGroovyMethods.minus((java.util.Map) object, (java.util.Map) arguments[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.minus for a java.util.List receiver with a java.util.Collection
 * argument, casting both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$425 extends GeneratedMetaMethod {
    public dgm$425(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.util.List) object, (java.util.Collection) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        // The converted array supplies the Collection; invoke casts the raw argument instead, so
        // callers using invoke must pass a real Collection at index 0.
        return DefaultGroovyMethods.minus((java.util.List) object, (java.util.Collection) arguments[0]);
    }
}

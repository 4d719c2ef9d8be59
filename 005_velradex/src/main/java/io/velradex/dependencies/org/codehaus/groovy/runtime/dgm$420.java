/*
 * Exposes DefaultGroovyMethods.minus for an Iterable receiver with an Iterable argument, casting
 * both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$420 extends GeneratedMetaMethod {
    public dgm$420(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // The static Iterable types here fix which minus overload runs, even when the runtime
        // objects are Lists or Collections with their own overloads.
        return DefaultGroovyMethods.minus((java.lang.Iterable) object, (java.lang.Iterable) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Iterable) object, (java.lang.Iterable) arguments[0]);
    }
}

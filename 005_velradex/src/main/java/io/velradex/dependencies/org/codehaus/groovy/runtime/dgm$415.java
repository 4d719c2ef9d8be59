/*
 * Exposes DefaultGroovyMethods.minus for an Object[] receiver with an Iterable argument, casting
 * both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$415 extends GeneratedMetaMethod {
    public dgm$415(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // The overload is fixed at this call by the cast types, so an Iterable argument selects
        // minus(Object[], Iterable) regardless of its runtime class.
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Iterable) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Iterable) arguments[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.minus for an Iterable receiver with a single Object argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$421 extends GeneratedMetaMethod {
    public dgm$421(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.lang.Iterable) object, (java.lang.Object) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        // The Object cast on the converted first element cannot fail, so only the receiver cast
        // can throw ClassCastException; an empty args array throws at index 0.
        return DefaultGroovyMethods.minus((java.lang.Iterable) object, (java.lang.Object) arguments[0]);
    }
}

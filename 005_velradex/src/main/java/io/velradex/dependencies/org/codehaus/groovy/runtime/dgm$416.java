/*
 * Exposes DefaultGroovyMethods.minus for an Object[] receiver with a single Object argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$416 extends GeneratedMetaMethod {
    public dgm$416(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // Casting arguments[0] to Object never fails, and the static types here pick
        // minus(Object[], Object) even when that value is itself an array or Iterable.
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Object) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Object[]) object, (java.lang.Object) arguments[0]);
    }
}

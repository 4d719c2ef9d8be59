/*
 * Exposes DefaultGroovyMethods.minus for a java.util.List receiver with a single Object argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$424 extends GeneratedMetaMethod {
    public dgm$424(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // Because the argument is typed as Object, this call picks minus(List, Object) even if the
        // value at index 0 is itself a Collection.
        return DefaultGroovyMethods.minus((java.util.List) object, (java.lang.Object) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.util.List) object, (java.lang.Object) arguments[0]);
    }
}

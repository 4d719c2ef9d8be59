/*
 * Exposes DefaultGroovyMethods.minus for a java.util.List receiver with an Iterable argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$423 extends GeneratedMetaMethod {
    public dgm$423(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.util.List) object, (java.lang.Iterable) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        // Conversion toward the declared parameter classes comes first; the converted first
        // element is then cast to Iterable, which a Collection argument also satisfies.
        return DefaultGroovyMethods.minus((java.util.List) object, (java.lang.Iterable) arguments[0]);
    }
}

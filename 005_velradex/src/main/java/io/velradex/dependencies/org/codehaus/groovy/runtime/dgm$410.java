/*
 * Exposes DefaultGroovyMethods.min for an Iterable receiver with a java.util.Comparator argument,
 * casting both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$410 extends GeneratedMetaMethod {
    public dgm$410(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((Iterable) object, (java.util.Comparator) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // The Comparator is taken from the converted array rather than args; invoke above skips
        // that conversion and casts the raw first argument.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterable) object, (java.util.Comparator) arguments[0]);
    }
}

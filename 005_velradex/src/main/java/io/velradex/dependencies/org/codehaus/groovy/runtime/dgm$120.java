package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Adapts count(Iterable, Object); args[0] is passed uncast as the value to count, unlike the
 * Closure overload in dgm$119.
 */
public class dgm$120 extends GeneratedMetaMethod {
    public dgm$120(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion here: args[0] reaches count as passed. An empty args throws
     * ArrayIndexOutOfBoundsException, and a non-Iterable receiver throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.count((Iterable) object, args[0]);
    }

    /**
     * Coerce first so args[0] reaches count converted to its declared parameter class.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((Iterable) object, args[0]);
    }
}

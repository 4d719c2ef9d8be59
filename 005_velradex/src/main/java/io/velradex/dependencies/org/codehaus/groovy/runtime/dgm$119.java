package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Adapts count(Iterable, Closure); args[0] must be a Closure, which picks the predicate overload
 * over the value overload in dgm$120.
 */
public class dgm$119 extends GeneratedMetaMethod {
    public dgm$119(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Without coercion, args[0] must already be a Closure; any other value throws
     * ClassCastException before count runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.count((Iterable) object, (Closure) args[0]);
    }

    /**
     * Reassign args so the Closure cast applies to the coerced argument.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        // Any Iterable receiver is accepted, including collections; an array receiver fails the
        // Iterable cast.
        return DefaultGroovyMethods.count((Iterable) object, (Closure) args[0]);
    }
}

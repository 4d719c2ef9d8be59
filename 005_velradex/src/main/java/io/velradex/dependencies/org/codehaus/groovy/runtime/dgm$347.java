/*
 * Exposes DefaultGroovyMethods.intersect for two Iterables. invoke uses the raw argument and
 * doMethodInvoke the coerced one, each casting receiver and argument to Iterable before
 * delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$347 extends GeneratedMetaMethod {
    // types: Iterable, Iterable 
    public dgm$347(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Both operands are cast to Iterable, the widest of the intersect pairings, so List, Set
        // and Collection values also pass these casts.
        return DefaultGroovyMethods.intersect((Iterable) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((Iterable) object, (Iterable) argsToCoerce[0]);
    }
}

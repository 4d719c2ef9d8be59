/*
 * Sums an Iterable from a starting value after mapping each element through a closure, passing the
 * first argument as the start and casting the second to Closure for DefaultGroovyMethods.sum.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$606 extends GeneratedMetaMethod {

    public dgm$606(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For [1, 2, 3] with start 0 and a squaring closure the result is 14; fewer than two arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterable) object, arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterable) object, arguments[0], (Closure) arguments[1]);
    }

}

/*
 * Sums an Iterable after mapping each element through a closure: the receiver is cast to Iterable
 * and the first argument to Closure, and the result of DefaultGroovyMethods.sum is returned
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$601 extends GeneratedMetaMethod {

    public dgm$601(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For [1, 2, 3] with a closure doubling its argument the result is 12.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterable) object, (Closure) arguments[0]);
    }

    /**
     * The closure comes from the coerced arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterable) object, (Closure) arguments[0]);
    }

}

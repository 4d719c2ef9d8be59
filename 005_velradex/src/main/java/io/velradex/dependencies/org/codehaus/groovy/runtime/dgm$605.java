/*
 * Sums an object array from a starting value after mapping each element through a closure: the
 * receiver becomes Object[], the first argument is the start and the second is cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$605 extends GeneratedMetaMethod {

    public dgm$605(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For {1, 2} with start 10 and a doubling closure the result is 16.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Object[]) object, arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Object[]) object, arguments[0], (Closure) arguments[1]);
    }

}

/*
 * Sums an Iterable from a caller-given starting value: the receiver is cast to Iterable, and the
 * first argument goes to DefaultGroovyMethods.sum as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$602 extends GeneratedMetaMethod {

    public dgm$602(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With [1, 2] and start 10 the result is 13; an empty Iterable returns the start.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterable) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterable) object, arguments[0]);
    }

}

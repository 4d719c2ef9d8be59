/*
 * Sums the values an Iterator yields from a caller-given start: the receiver is cast to Iterator,
 * and the first argument is passed to DefaultGroovyMethods.sum as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$604 extends GeneratedMetaMethod {

    public dgm$604(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With an iterator over 1 and 2 and start 10 the result is 13, and the iterator ends
     * exhausted.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterator) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterator) object, arguments[0]);
    }

}

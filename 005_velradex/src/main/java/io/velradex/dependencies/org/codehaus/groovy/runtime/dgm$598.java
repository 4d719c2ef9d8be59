/*
 * Sums the values an Iterator yields as a meta method, casting the receiver to Iterator and
 * returning the result of DefaultGroovyMethods.sum without boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$598 extends GeneratedMetaMethod {

    public dgm$598(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Summing reads the iterator through, so the same iterator has nothing left for a later call.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterator) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterator) object);
    }

}

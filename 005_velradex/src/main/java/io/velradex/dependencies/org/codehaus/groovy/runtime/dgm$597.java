/*
 * Sums the elements of an Iterable as a meta method, casting the receiver to Iterable and
 * returning the result of DefaultGroovyMethods.sum as is, without boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$597 extends GeneratedMetaMethod {

    public dgm$597(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Arguments are ignored; [1, 2, 3] yields 6.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.sum((Iterable) object);
    }

    /**
     * Coercion runs first; only the receiver reaches sum.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((Iterable) object);
    }

}

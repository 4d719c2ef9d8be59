/*
 * Totals an int array from a caller-given start: the receiver is cast to int[], intUnbox converts
 * the first argument, and the primitive sum is boxed before returning.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$595 extends GeneratedMetaMethod {

    public dgm$595(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With {4, 5} and start 100 the result is a boxed 109; a receiver of another type throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((int[]) object, DefaultTypeTransformation.intUnbox(arguments[0])));
    }

    /**
     * The start value comes from the coerced arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((int[]) object, DefaultTypeTransformation.intUnbox(arguments[0])));
    }

}

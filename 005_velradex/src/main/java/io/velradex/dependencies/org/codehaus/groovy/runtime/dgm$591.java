/*
 * Totals a double array from a caller-given start: the receiver is cast to double[], doubleUnbox
 * converts the first argument, and the primitive sum is boxed before returning.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$591 extends GeneratedMetaMethod {

    public dgm$591(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With {1.5, 2.5} and start 1.0 the result is a boxed 5.0; at least one argument must be
     * present.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((double[]) object, DefaultTypeTransformation.doubleUnbox(arguments[0])));
    }

    /**
     * The start value is read from the coerced arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((double[]) object, DefaultTypeTransformation.doubleUnbox(arguments[0])));
    }

}

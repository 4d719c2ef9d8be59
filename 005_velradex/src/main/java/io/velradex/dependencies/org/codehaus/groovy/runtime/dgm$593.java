/*
 * Totals a float array from a caller-given start: the receiver is cast to float[], floatUnbox
 * converts the first argument, and the primitive result is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$593 extends GeneratedMetaMethod {

    public dgm$593(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With {0.5, 0.25} and start 1 the result is a boxed 1.75; an empty arguments array fails at
     * index 0.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((float[]) object, DefaultTypeTransformation.floatUnbox(arguments[0])));
    }

    /**
     * The start value is read from the coerced arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((float[]) object, DefaultTypeTransformation.floatUnbox(arguments[0])));
    }

}

/*
 * Totals a char array from a caller-given starting char: the receiver is cast to char[], the first
 * argument is unboxed by charUnbox, and the primitive sum is boxed before returning.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$589 extends GeneratedMetaMethod {

    public dgm$589(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Needs at least one argument, since arguments[0] on an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((char[]) object, DefaultTypeTransformation.charUnbox(arguments[0])));
    }

    /**
     * Takes the starting value from the coerced arguments, not the raw ones.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((char[]) object, DefaultTypeTransformation.charUnbox(arguments[0])));
    }

}

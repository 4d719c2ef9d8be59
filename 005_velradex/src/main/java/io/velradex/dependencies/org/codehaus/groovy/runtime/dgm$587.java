/*
 * Totals a byte array starting from a caller-given byte: the receiver is cast to byte[], the first
 * argument is unboxed to byte, and the primitive result of DefaultGroovyMethods.sum is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$587 extends GeneratedMetaMethod {

    public dgm$587(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * With {1, 2} and initial 10 the result is a boxed 13; an empty argument array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((byte[]) object, DefaultTypeTransformation.byteUnbox(arguments[0])));
    }

    /**
     * Unboxes the start from the coerced array rather than the raw one.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((byte[]) object, DefaultTypeTransformation.byteUnbox(arguments[0])));
    }

}

/*
 * Totals a byte array as a meta method: the receiver is cast to byte[], DefaultGroovyMethods.sum
 * adds its elements and the primitive result is boxed into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$586 extends GeneratedMetaMethod {

    public dgm$586(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Arguments are ignored; {1, 2, 3} yields a boxed 6, and a receiver that is not a byte[]
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((byte[]) object));
    }

    /**
     * Coercion still runs first, but only the receiver reaches sum.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.sum((byte[]) object));
    }

}

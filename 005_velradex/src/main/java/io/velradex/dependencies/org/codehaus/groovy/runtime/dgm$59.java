/*
 * Splits an Iterable into sublists of a given size, stepping by a given amount, after unboxing the
 * first two arguments to int for DefaultGroovyMethods.collate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$59 extends GeneratedMetaMethod {

    public dgm$59(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For [1, 2, 3, 4] with size 2 and step 1 the result is [[1, 2], [2, 3], [3, 4], [4]],
     * returned without boxing.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));
    }

    /**
     * Both ints come from the coerced array, in size-then-step order.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));
    }

}

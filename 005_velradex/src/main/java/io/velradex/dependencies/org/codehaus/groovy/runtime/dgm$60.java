/*
 * Splits an Iterable into sublists of a given size and step, with a flag choosing whether a short
 * final group is kept; the three arguments are unboxed to int, int and boolean before
 * DefaultGroovyMethods.collate runs.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$60 extends GeneratedMetaMethod {

    public dgm$60(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For [1, 2, 3, 4, 5] with size 2, step 2 and false the result is [[1, 2], [3, 4]]; passing
     * true would add [5].
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]), DefaultTypeTransformation.booleanUnbox(arguments[2]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]), DefaultTypeTransformation.booleanUnbox(arguments[2]));
    }

}

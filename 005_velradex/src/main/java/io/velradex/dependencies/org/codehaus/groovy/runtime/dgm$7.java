/*
 * Exposes addAll at an index for a List receiver as a meta-method. Argument 0 is unboxed to int
 * and argument 1 is cast to Object[], DefaultGroovyMethods.addAll inserts the array into the list,
 * and its boolean result is boxed for return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$7 extends GeneratedMetaMethod {
    public dgm$7(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The index argument is unboxed with intUnbox, because addAll takes a primitive int. The
     * primitive boolean result is boxed into an Object because invoke must return one.
     */
    public Object invoke(Object object, Object[] arguments) {return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((List) object, DefaultTypeTransformation.intUnbox(arguments[0]), (java.lang.Object[]) arguments[1]));}

    /**
     * For example, with list [a, b], index 1 and array [x], addAll inserts x at position 1, giving
     * [a, x, b], and the boolean it returns comes back boxed. Coercion runs before both arguments
     * are read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((List) object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (java.lang.Object[]) argumentArray[1]));
    }
}

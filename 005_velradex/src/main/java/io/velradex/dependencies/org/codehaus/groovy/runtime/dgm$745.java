/*
 * Adapts DefaultGroovyMethods.unique for a List receiver with a boolean and a Comparator argument
 * into a meta method. Position 0 becomes a primitive boolean, position 1 a Comparator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Comparator;
import java.util.List;

public class dgm$745 extends GeneratedMetaMethod {
    public dgm$745(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * Unboxes args[0] and casts args[1] without prior coercion; two arguments are required.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((List) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Comparator) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coerces both arguments before unboxing the first and casting the second.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (List) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Comparator) args[1]);
    }
}

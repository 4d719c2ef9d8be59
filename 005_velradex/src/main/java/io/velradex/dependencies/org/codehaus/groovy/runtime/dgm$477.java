/*
 * Adapts DefaultGroovyMethods.plus for a Set receiver whose single argument is an Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$477
        extends GeneratedMetaMethod {
    public dgm$477(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The Iterable cast binds this overload; dgm$479 handles the Collection form of the same
     * receiver.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Set<?>) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The argument is coerced to the declared Iterable class before the cast is applied.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((Set<?>) object, (Iterable) arguments[0]);
    }
}

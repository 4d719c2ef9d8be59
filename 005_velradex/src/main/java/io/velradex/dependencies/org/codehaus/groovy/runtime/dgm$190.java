/*
 * Returns DefaultGroovyMethods.find applied to a receiver of any type with no closure, passing the
 * library result back without boxing or casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$190 extends GeneratedMetaMethod {
    public dgm$190(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The argument array is neither read nor cast on this path.
        return DefaultGroovyMethods.find(object);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion runs; its result is unused.
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.find(object);
    }
}

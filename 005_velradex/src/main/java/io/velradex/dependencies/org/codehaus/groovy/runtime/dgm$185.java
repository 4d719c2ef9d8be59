/*
 * Applies DefaultGroovyMethods.every to a receiver of any type with no closure and returns the
 * boolean boxed by DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$185 extends GeneratedMetaMethod {
    public dgm$185(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // This method casts nothing and never indexes the argument array.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion runs though its result goes unused; only the receiver reaches every.
        coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object));
    }
}

/*
 * Compares an Object array receiver with a List argument through DefaultGroovyMethods.equals,
 * boxing the boolean answer with DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$180 extends GeneratedMetaMethod {
    public dgm$180(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The receiver must be an Object[], so arrays of primitives such as int[] fail the cast; a
        // null List argument passes its cast and is handed on as null.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((Object[]) object, (List) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Reads the List from the coerced array instead of the raw one.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((Object[]) object, (List) argsToCoerce[0]));
    }
}

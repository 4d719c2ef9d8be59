/*
 * Evaluates DefaultGroovyMethods.every for a Map receiver and a Closure argument, returning the
 * boolean boxed through DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$189 extends GeneratedMetaMethod {
    public dgm$189(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // Casting to Map binds the Map overload of every; a receiver that is not a Map throws
        // ClassCastException, and an empty argument array throws ArrayIndexOutOfBoundsException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Map) object, (Closure) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Reads the Closure from the coerced array, not from the caller's.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every((Map) object, (Closure) argsToCoerce[0]));
    }
}

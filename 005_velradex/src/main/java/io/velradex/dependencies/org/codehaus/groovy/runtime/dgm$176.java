/*
 * Calls the Map overload of DefaultGroovyMethods.eachWithIndex for a Map receiver and a Closure
 * passed as the first argument, returning the library result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$176 extends GeneratedMetaMethod {
    public dgm$176(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The cast picks the Map overload at compile time; a non-Map receiver throws
        // ClassCastException here.
        return DefaultGroovyMethods.eachWithIndex((Map) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Reads the Closure from the coerced copy.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((Map) object, (Closure) argsToCoerce[0]);
    }
}

/*
 * Applies DefaultGroovyMethods.find to an Object array receiver with a Closure from the first
 * argument slot, returning the library result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$192 extends GeneratedMetaMethod {
    public dgm$192(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // Primitive arrays such as int[] are not Object[] and fail this cast with
        // ClassCastException.
        return DefaultGroovyMethods.find((Object[]) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The Closure comes from the coerced argument array.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.find((Object[]) object, (Closure) argsToCoerce[0]);
    }
}

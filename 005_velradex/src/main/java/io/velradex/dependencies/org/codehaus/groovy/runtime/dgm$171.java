/*
 * Adapts DefaultGroovyMethods.eachWithIndex for an Iterable receiver to the GeneratedMetaMethod
 * call form, where the Closure arrives as the first slot of the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$171 extends GeneratedMetaMethod {
    public dgm$171(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // A receiver or argument of the wrong type fails these casts with ClassCastException,
        // though a null receiver passes the cast unchanged.
        return DefaultGroovyMethods.eachWithIndex((Iterable) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The coerced copy, not the raw array, supplies the Closure.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((Iterable) object, (Closure) argsToCoerce[0]);
    }
}

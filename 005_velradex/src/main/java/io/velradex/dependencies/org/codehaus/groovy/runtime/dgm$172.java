/*
 * Exposes DefaultGroovyMethods.eachWithIndex for a receiver of any type through the
 * GeneratedMetaMethod interface, reading the Closure from the first argument slot and returning
 * the library result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$172 extends GeneratedMetaMethod {
    public dgm$172(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // No cast is applied to the receiver here; only a non-Closure first argument throws
        // ClassCastException.
        return DefaultGroovyMethods.eachWithIndex(object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex(object, (Closure) argsToCoerce[0]);
    }
}

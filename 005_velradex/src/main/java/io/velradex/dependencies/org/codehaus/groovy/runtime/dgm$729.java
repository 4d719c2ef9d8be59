/*
 * Exposes unaryMinus for any Number receiver. Both entry points cast the receiver and return the
 * delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$729 extends GeneratedMetaMethod {
    public dgm$729(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a Number throws ClassCastException. The arguments array is
        // ignored.
        return DefaultGroovyMethods.unaryMinus((Number) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The result is discarded because unaryMinus takes no arguments.
        coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.unaryMinus(
                        (Number) object);
    }
}

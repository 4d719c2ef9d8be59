/*
 * Exposes unaryPlus for any Number receiver. Both entry points cast the receiver to Number and
 * return whatever the delegate produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$730 extends GeneratedMetaMethod {
    public dgm$730(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a Number throws ClassCastException. The arguments are not used.
        return DefaultGroovyMethods.unaryPlus((Number) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The return value is dropped because unaryPlus takes no arguments.
        coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.unaryPlus(
                        (Number) object);
    }
}

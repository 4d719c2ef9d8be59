/*
 * Calls the two-argument DefaultGroovyMethods.grep with an uncast receiver and the first call
 * argument, both typed Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$303 extends GeneratedMetaMethod {
    public dgm$303(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.grep(object, args[0]);
    }

    /**
     * Coerces and indexes in one expression instead of reassigning argumentArray; the value
     * forwarded is the same.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {return DefaultGroovyMethods.grep(object, coerceArgumentsToClasses(argumentArray)[0]);
    }
}

/*
 * Routes or on two Numbers to the static helper, coerces only the first argument through the
 * cached parameter type, and narrows which argument classes this method accepts.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$453 extends GeneratedMetaMethod {

    public dgm$453(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.or((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.or((Number) object, (Number) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }

    /**
     * A null class array is accepted outright; otherwise the first argument class must be
     * assignable to the first parameter type, so with a Number parameter Integer passes and String
     * fails.
     */
    public boolean isValidMethod(Class[] arguments) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

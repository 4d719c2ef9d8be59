/*
 * Wraps the Integer power helper as a meta method object. isValidMethod admits argument types
 * assignable to the first declared parameter, and doMethodInvoke coerces that one argument before
 * delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$484
        extends GeneratedMetaMethod {
    public dgm$484(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((Integer) object, (Integer) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((Integer) object, (Integer) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    /**
     * A null array counts as a match, so only a known argument class can reject this method.
     */
    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

/*
 * Wraps the power helper for a Long base and an Integer exponent as a meta method object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$485
        extends GeneratedMetaMethod {
    public dgm$485(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((Long) object, (Integer) args[0]);
    }

    /**
     * Instead of coercing the whole array, only the first argument goes through the declared
     * parameter type's coerceArgument, so for 3L and 2 the helper receives Long 3 and the coerced
     * exponent.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((Long) object, (Integer) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    /**
     * The match rests on the exponent's class alone, and a null array always passes.
     */
    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

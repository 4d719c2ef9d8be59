/*
 * Dispatches rightShiftUnsigned on a Number receiver with a Number argument. Only the first
 * argument is converted, through coerceArgument on its parameter's CachedClass.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$536 extends GeneratedMetaMethod {
    public dgm$536(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.rightShiftUnsigned((Number) object, (Number) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.rightShiftUnsigned((Number) object, (Number) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }

    /**
     * A null argTypes counts as valid. Otherwise argTypes[0] must be assignable to the first
     * parameter type; for a Number parameter, Long passes and String fails.
     */
    public boolean isValidMethod(Class[] argTypes) {
        return argTypes == null || getParameterTypes()[0].isAssignableFrom(argTypes[0]);
    }
}

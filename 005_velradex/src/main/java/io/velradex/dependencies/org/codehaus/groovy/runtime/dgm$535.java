/*
 * Dispatches rightShift on a Number receiver with a Number argument. It converts only the first
 * argument through its parameter's CachedClass instead of coercing the whole array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$535 extends GeneratedMetaMethod {
    public dgm$535(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.rightShift((Number) object, (Number) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.rightShift((Number) object, (Number) getParameterTypes()[0].coerceArgument(argumentArray[0]));
    }

    /**
     * A null argTypes is accepted. Otherwise the first argument type must be assignable to the
     * first parameter: if that parameter is Number, Integer passes and String fails.
     */
    public boolean isValidMethod(Class[] argTypes) {
        return argTypes == null || getParameterTypes()[0].isAssignableFrom(argTypes[0]);
    }
}

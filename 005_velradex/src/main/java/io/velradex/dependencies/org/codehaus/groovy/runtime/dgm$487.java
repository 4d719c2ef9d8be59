/*
 * Wraps the BigDecimal power helper as a meta method object that raises a BigDecimal receiver to
 * an Integer exponent.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigDecimal;

public class dgm$487
        extends GeneratedMetaMethod {
    public dgm$487(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is the direct path with no coercion, so the exponent must already be an Integer or the
     * cast throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((BigDecimal) object, (Integer) args[0]);
    }

    /**
     * Coercion runs before the cast, so the exponent reaches the helper in whatever form the
     * declared parameter type's coerceArgument produces.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((BigDecimal) object, (Integer) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

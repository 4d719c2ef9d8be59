/*
 * Wraps the Number power helper as a meta method object that accepts any Number base and any
 * Number exponent.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$486
        extends GeneratedMetaMethod {
    public dgm$486(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((Number) object, (Number) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    /**
     * Selection rests on the first argument class alone: with a declared Number parameter, an
     * Integer or BigDecimal argument passes while a String does not, and a null array always
     * passes.
     */
    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

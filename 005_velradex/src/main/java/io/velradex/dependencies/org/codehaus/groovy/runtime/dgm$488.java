/*
 * Wraps the power helper for a BigInteger base and an Integer exponent as a meta method object;
 * for 2 and 10 the value is 1024.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$488
        extends GeneratedMetaMethod {
    public dgm$488(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((BigInteger) object, (Integer) args[0]);
    }

    /**
     * Only argument zero is coerced, through the declared parameter type, before it is cast to
     * Integer.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((BigInteger) object, (Integer) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    /**
     * Only the exponent's class is checked here; the receiver type is not examined.
     */
    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

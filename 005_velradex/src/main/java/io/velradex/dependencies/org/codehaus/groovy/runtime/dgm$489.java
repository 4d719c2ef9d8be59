/*
 * Wraps the BigInteger power helper whose exponent is itself a BigInteger as a meta method object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.math.BigInteger;

public class dgm$489
        extends GeneratedMetaMethod {
    public dgm$489(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both values are cast without conversion, so an Integer exponent passed here throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.power((BigInteger) object, (BigInteger) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.power((BigInteger) object, (BigInteger) getParameterTypes()[0].coerceArgument(arguments[0]));
    }

    /**
     * A null argument array matches; otherwise the first argument class must be assignable to the
     * declared exponent type.
     */
    public boolean isValidMethod(Class arguments[]) {
        return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);
    }
}

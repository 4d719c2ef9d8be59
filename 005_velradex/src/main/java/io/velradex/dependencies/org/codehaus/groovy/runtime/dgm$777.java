/*
 * Adapts DateGroovyMethods.downto for a java.util.Date receiver, a java.util.Date end value and a
 * Closure into a meta method. Both paths return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$777 extends GeneratedMetaMethod {

    public dgm$777(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Uses fully qualified java.util.Date casts; the receiver and arguments[0] must be
     * java.util.Date instances and arguments[1] a Closure.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.downto((java.util.Date) object, (java.util.Date) arguments[0], (Closure) arguments[1]);
        // Null is returned because the call's result is not used.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Both arguments are taken from one coerced array, in the same order as the direct path.
        Object[] coercedArguments = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.downto((java.util.Date) object, (java.util.Date) coercedArguments[0], (Closure) coercedArguments[1]);
        return null;
    }

}

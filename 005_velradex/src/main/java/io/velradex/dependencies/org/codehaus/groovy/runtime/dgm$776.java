/*
 * Adapts DateGroovyMethods.downto for a Calendar receiver, a Calendar end value and a Closure into
 * a meta method. Callers get null back from both paths.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$776 extends GeneratedMetaMethod {

    public dgm$776(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Requires two arguments in order, end Calendar then Closure; a missing second one fails on
     * the array index.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.downto((Calendar) object, (Calendar) arguments[0], (Closure) arguments[1]);
        // Null is returned because the call's result is not used.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces once and reads both arguments from the same coerced array.
        Object[] coercedArguments = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.downto((Calendar) object, (Calendar) coercedArguments[0], (Closure) coercedArguments[1]);
        return null;
    }

}

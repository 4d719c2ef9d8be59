/*
 * Adapts DateGroovyMethods.format for a java.util.Date receiver with a String and a TimeZone
 * argument into a meta method. Argument order is fixed: String first, TimeZone second.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.TimeZone;

public class dgm$780 extends GeneratedMetaMethod {

    public dgm$780(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Needs two arguments; the String goes first and the TimeZone second, each cast without
     * coercion.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.format((Date) object, (String) arguments[0], (TimeZone) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces once and reads both arguments from that single result.
        Object[] coercedArguments = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.format((Date) object, (String) coercedArguments[0], (TimeZone) coercedArguments[1]);
    }

}

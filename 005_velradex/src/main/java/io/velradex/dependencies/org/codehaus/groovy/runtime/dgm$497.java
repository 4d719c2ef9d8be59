/*
 * Wraps the printf helper as a meta method object that takes a format String and an Object array
 * of values, for any receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$497
        extends GeneratedMetaMethod {
    public dgm$497(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Argument one must already be an Object array, not loose values; for the format "%d-%d" the
     * array holds the two numbers.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.printf(object, (String) args[0], (Object[]) args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.printf(object, (String) arguments[0], (Object[]) arguments[1]);
        return null;
    }
}

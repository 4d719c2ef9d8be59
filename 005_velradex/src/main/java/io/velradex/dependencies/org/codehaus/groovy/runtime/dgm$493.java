/*
 * Wraps the print helper for a PrintStream receiver as a meta method object; its single argument
 * is passed on without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintStream;

public class dgm$493
        extends GeneratedMetaMethod {
    public dgm$493(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.print((PrintStream) object, args[0]);
        return null;
    }

    /**
     * After coercion the argument goes to the helper, and null is always returned because the
     * helper yields no value.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.print((PrintStream) object, arguments[0]);
        return null;
    }
}

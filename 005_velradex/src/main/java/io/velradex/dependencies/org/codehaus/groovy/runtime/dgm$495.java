/*
 * Wraps the print helper that takes any receiver plus a PrintWriter argument as a meta method
 * object, the reverse of the PrintWriter-receiver variant.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

public class dgm$495
        extends GeneratedMetaMethod {
    public dgm$495(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any receiver is accepted, but argument zero must be a PrintWriter or the cast throws
     * ClassCastException; the result is null.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.print(object, (PrintWriter) args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.print(object, (PrintWriter) arguments[0]);
        return null;
    }
}

/*
 * Wraps the print helper for a PrintWriter receiver as a meta method object, forwarding its one
 * argument uncast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

public class dgm$494
        extends GeneratedMetaMethod {
    public dgm$494(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The call is made only for its effect, so the meta method result is always null.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.print((PrintWriter) object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.print((PrintWriter) object, arguments[0]);
        return null;
    }
}

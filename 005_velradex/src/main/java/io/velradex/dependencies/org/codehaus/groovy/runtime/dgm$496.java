/*
 * Wraps the print helper for an arbitrary receiver and an arbitrary value as a meta method object,
 * with no cast on either.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$496
        extends GeneratedMetaMethod {
    public dgm$496(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.print(object, args[0]);
        return null;
    }

    /**
     * Coercion is the only step before the call, and null is returned because the helper has no
     * result.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.print(object, arguments[0]);
        return null;
    }
}

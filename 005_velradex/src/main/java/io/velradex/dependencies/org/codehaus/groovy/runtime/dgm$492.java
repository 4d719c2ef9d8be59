/*
 * Wraps the print helper for a Closure receiver as a meta method object, passing one value of any
 * type through to it uncast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$492
        extends GeneratedMetaMethod {
    public dgm$492(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The helper returns nothing, so null is returned to fill the Object result that the meta
     * method must give back.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.print((Closure) object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        DefaultGroovyMethods.print((Closure) object, arguments[0]);
        return null;
    }
}

/*
 * Exposes DefaultGroovyMethods.min for an Iterator receiver with a Closure argument as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$411 extends GeneratedMetaMethod {
    public dgm$411(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // Both casts happen before min runs, so a wrong receiver or argument type fails with
        // ClassCastException instead of reaching the library call.
        return DefaultGroovyMethods.min((java.util.Iterator) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.util.Iterator) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

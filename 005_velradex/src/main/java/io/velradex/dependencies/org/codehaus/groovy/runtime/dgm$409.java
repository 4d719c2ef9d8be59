/*
 * Exposes DefaultGroovyMethods.min for an Iterable receiver with a Closure argument as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$409 extends GeneratedMetaMethod {
    public dgm$409(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((Iterable) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // Conversion runs first and its result, not the raw args, supplies the Closure; elements
        // beyond index 0 are never read.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((Iterable) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

/*
 * Wraps the static next helper for a Number receiver as a dispatchable meta method, and both entry
 * points cast the receiver and return the helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$450 extends GeneratedMetaMethod {

    public dgm$450(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.next((Number) object);
    }

    /**
     * The receiver is the only input, so the arguments are coerced but never read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.next((Number) object);
    }
}

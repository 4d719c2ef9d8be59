/*
 * Wraps DefaultGroovyMethods.combinations as a meta method with an Iterable receiver and one
 * Closure argument, returning its result. Nothing is caught, so exceptions propagate as thrown.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$93 extends GeneratedMetaMethod {
    public dgm$93(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.combinations((Iterable) object, (Closure) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The Closure is cast from the array returned by coerceArgumentsToClasses, not from the
        // caller's original.
        return DefaultGroovyMethods.combinations((Iterable)object, (Closure)argumentArray[0]);
    }
}

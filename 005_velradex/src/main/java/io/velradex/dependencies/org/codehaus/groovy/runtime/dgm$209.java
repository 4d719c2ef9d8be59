/*
 * Binds findIndexValues with a Closure to any Object receiver and returns the delegate's result as
 * is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findIndexValues" method
 */
public class dgm$209 extends GeneratedMetaMethod {

    public dgm$209(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Unlike findIndexOf, no box call wraps the result here, so it reaches the caller exactly
        // as findIndexValues returns it.
        return DefaultGroovyMethods.findIndexValues(object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findIndexValues((Object) object, (Closure) args[0]);
    }
}

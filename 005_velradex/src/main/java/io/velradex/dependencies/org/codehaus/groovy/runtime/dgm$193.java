/*
 * Binds find with one Closure argument to any Object receiver and returns the result of
 * DefaultGroovyMethods.find unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "find" method
 */
public class dgm$193 extends GeneratedMetaMethod {

    public dgm$193(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    /**
     * The receiver is never cast, so every receiver type reaches find; only arguments[0] must be a
     * Closure.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.find(object, ((io.velradex.dependencies.groovy.lang.Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        // The coerced array replaces args before the cast, so the Closure is taken from the
        // converted values, not the caller's originals.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.find((Object) object, (Closure) args[0]);
    }
}

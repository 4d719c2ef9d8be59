/*
 * Binds findIndexValues with a Number and a Closure to any Object receiver. The Number is passed
 * on unconverted, and the result is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findIndexValues" method
 */
public class dgm$210 extends GeneratedMetaMethod {

    public dgm$210(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The first argument stays a Number instead of being unboxed to int as in the findIndexOf
        // variant, so a Long or BigInteger is passed through unchanged.
        return DefaultGroovyMethods.findIndexValues(object, ((Number)arguments[0]), ((Closure)arguments[1]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findIndexValues((Object) object, (Number) args[0], (Closure) args[1]);
    }
}

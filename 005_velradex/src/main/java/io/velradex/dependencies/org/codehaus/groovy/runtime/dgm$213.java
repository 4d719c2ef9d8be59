/*
 * Binds findResult with a Closure to any Object receiver. The receiver is passed uncast, the first
 * argument as a Closure, and the result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findResult" method
 */
public class dgm$213 extends GeneratedMetaMethod {

    public dgm$213(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // No boxing is applied, so whatever findResult returns, including null, reaches the caller
        // unchanged.
        return DefaultGroovyMethods.findResult(object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findResult((Object) object, (Closure) args[0]);
    }
}

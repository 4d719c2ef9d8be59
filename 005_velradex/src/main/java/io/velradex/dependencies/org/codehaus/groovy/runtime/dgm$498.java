/*
 * Routes a meta-method call to DefaultGroovyMethods.printf with the receiver, a format string and
 * one value; both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of printf
 */
public class dgm$498 extends GeneratedMetaMethod {
    public dgm$498(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Needs at least two entries in args, and a non-String args[0] fails the cast with
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.printf(object, (String) args[0], args[1]);
        return null;
    }

    /**
     * Passes the array returned by coerceArgumentsToClasses instead of the raw arguments.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.printf(object, (String) argsToUse[0], argsToUse[1]);
        return null;
    }
}

/*
 * Calls DefaultGroovyMethods.println with a Closure receiver and one value of any type, returning
 * null; a non-Closure receiver throws ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of println
 */
public class dgm$501 extends GeneratedMetaMethod {
    public dgm$501(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] is not cast, so any value, null included, is handed to println.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println((Closure) object, args[0]);
        return null;
    }

    /**
     * Uses the first entry of the array that coerceArgumentsToClasses returns.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println((Closure) object, argsToUse[0]);
        return null;
    }
}

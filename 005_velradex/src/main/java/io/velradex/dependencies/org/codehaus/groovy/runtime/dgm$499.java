/*
 * Calls DefaultGroovyMethods.println with a Closure receiver and no arguments, then returns null;
 * a receiver that is not a Closure throws ClassCastException at the cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of println
 */
public class dgm$499 extends GeneratedMetaMethod {
    public dgm$499(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println((Closure) object);
        return null;
    }

    /**
     * coerceArgumentsToClasses still runs, but its result is dropped because only the receiver
     * reaches println.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println((Closure) object);
        return null;
    }
}

/*
 * Forwards to DefaultGroovyMethods.asType for a Number receiver, taking the target Class from the
 * first argument and returning that call's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of asType
 */
public class dgm$51 extends GeneratedMetaMethod {
    public dgm$51(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * A boxed primitive such as Integer passes the Number cast, while a String receiver throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asType((Number) object, (Class) args[0]);
    }

    /**
     * Same conversion over the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.asType((Number) object, (Class) argsToUse[0]);
    }
}

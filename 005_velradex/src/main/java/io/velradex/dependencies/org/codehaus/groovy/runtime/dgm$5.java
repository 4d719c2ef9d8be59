/*
 * Wraps DefaultGroovyMethods.addAll for a Collection receiver and an Iterable argument, boxing the
 * primitive boolean result so it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

/**
 * Implementation of addAll
 */
public class dgm$5 extends GeneratedMetaMethod {
    public dgm$5(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] is cast to Iterable, so an array or any other non-Iterable value throws
     * ClassCastException here.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection) object, (Iterable) args[0]));
    }

    /**
     * Same call, over the array that coerceArgumentsToClasses returns.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection) object, (Iterable) argsToUse[0]));
    }
}

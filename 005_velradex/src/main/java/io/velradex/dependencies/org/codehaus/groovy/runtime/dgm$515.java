/*
 * Calls DefaultGroovyMethods.putAt with a List receiver, an IntRange and a Collection of values,
 * returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$515 extends GeneratedMetaMethod {
    public dgm$515(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Both casts fix the overload at compile time: args[0] must be an IntRange and args[1] a
     * Collection, or ClassCastException is thrown before putAt runs.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, (IntRange) args[0], (Collection) args[1]);
        return null;
    }

    /**
     * Same call, with entries from coerceArgumentsToClasses.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, (IntRange) argsToUse[0], (Collection) argsToUse[1]);
        return null;
    }
}

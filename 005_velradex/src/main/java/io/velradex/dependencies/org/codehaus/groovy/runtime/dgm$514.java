/*
 * Routes to DefaultGroovyMethods.putAt for a List receiver, an IntRange and one uncast value,
 * returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$514 extends GeneratedMetaMethod {
    public dgm$514(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args needs two entries, and args[0] must be an IntRange or null; args[1] is typed Object, so
     * even a Collection there goes to this single-value overload.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, (IntRange) args[0], args[1]);
        return null;
    }

    /**
     * Uses the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, (IntRange) argsToUse[0], argsToUse[1]);
        return null;
    }
}

/*
 * Routes to DefaultGroovyMethods.putAt for a List receiver with an EmptyRange and one uncast
 * value, returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.EmptyRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$512 extends GeneratedMetaMethod {
    public dgm$512(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] must be an EmptyRange or null, or ClassCastException is thrown; args[1] is passed as
     * a plain Object.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, (EmptyRange) args[0], args[1]);
        return null;
    }

    /**
     * Reads the range and the value from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, (EmptyRange) argsToUse[0], argsToUse[1]);
        return null;
    }
}

/*
 * Routes to DefaultGroovyMethods.putAt for a Map receiver with a key and a value, both uncast,
 * returning whatever putAt returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * Implementation of putAt
 */
public class dgm$508 extends GeneratedMetaMethod {
    public dgm$508(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Needs at least two entries: args[0] is the key and args[1] the value.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.putAt((Map) object, args[0], args[1]);
    }

    /**
     * Same call, with key and value taken from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.putAt((Map) object, argsToUse[0], argsToUse[1]);
    }
}

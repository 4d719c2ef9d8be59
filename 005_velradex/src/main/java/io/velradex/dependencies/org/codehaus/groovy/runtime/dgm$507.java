/*
 * Calls DefaultGroovyMethods.putAll with a Map receiver and a Collection argument and returns that
 * call's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Map;

/**
 * Implementation of putAll
 */
public class dgm$507 extends GeneratedMetaMethod {
    public dgm$507(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * A Map passed as args[0] fails the Collection cast, since Map does not extend Collection.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.putAll((Map) object, (Collection) args[0]);
    }

    /**
     * Uses the first entry of the coerced array instead of the raw one.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.putAll((Map) object, (Collection) argsToUse[0]);
    }
}

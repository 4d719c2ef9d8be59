/*
 * Exposes DefaultGroovyMethods.intersect for two Maps. Both entry points cast receiver and
 * argument to Map, and doMethodInvoke coerces the argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$350 extends GeneratedMetaMethod {
    // types: Map, Map 
    public dgm$350(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The argument must be a Map; a Collection argument throws ClassCastException here because
        // Collection does not implement Map.
        return DefaultGroovyMethods.intersect((Map) object, (Map) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((Map) object, (Map) argsToCoerce[0]);
    }
}

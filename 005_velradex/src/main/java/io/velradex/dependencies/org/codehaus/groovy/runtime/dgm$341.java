/*
 * Exposes DefaultGroovyMethods.inject for a Map receiver with an initial value and a Closure.
 * invoke uses the arguments as given and doMethodInvoke uses them after coercion, both in the same
 * order.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$341 extends GeneratedMetaMethod {
    // types: Map, Object, Closure 
    public dgm$341(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver is cast to Map rather than Collection or Iterable because Map implements
        // neither, and this cast is what routes it to the Map overload.
        return DefaultGroovyMethods.inject((Map) object, args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Map) object, argsToCoerce[0], (Closure) argsToCoerce[1]);
    }
}

/*
 * Exposes the three-parameter DefaultGroovyMethods.inject for an Object array receiver, an initial
 * value of any type and a Closure. The arguments keep the order initial value, then closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$337 extends GeneratedMetaMethod {
    // types: Object[], Object, Closure 
    public dgm$337(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] is passed uncast because its parameter is Object, and only args[1] must be a
        // Closure, so swapping the two arguments fails with ClassCastException.
        return DefaultGroovyMethods.inject((Object[]) object, args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Object[]) object, argsToCoerce[0], (Closure) argsToCoerce[1]);
    }
}

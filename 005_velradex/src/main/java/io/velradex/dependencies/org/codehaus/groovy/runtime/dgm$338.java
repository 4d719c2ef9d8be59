/*
 * Exposes the Object-receiver inject overload that takes an initial value and a Closure. invoke
 * forwards the raw arguments and doMethodInvoke forwards the coerced array, both in the same
 * positions.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$338 extends GeneratedMetaMethod {
    // types: java.lang.Object, java.lang.Object, groovy.lang.Closure 
    public dgm$338(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver's static type Object fixes the overload at compile time, so a Collection or
        // Map receiver dispatched through this class still reaches the Object version.
        return DefaultGroovyMethods.inject((Object) object, args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Object) object, argsToCoerce[0], (Closure) argsToCoerce[1]);
    }
}

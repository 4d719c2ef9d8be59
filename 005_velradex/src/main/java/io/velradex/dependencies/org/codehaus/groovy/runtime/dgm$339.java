/*
 * Exposes DefaultGroovyMethods.inject for a Collection receiver with an initial value and a
 * Closure. Both entry points read exactly two arguments, passing the first uncast and casting the
 * second to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$339 extends GeneratedMetaMethod {
    // types: Collection, Object, Closure 
    public dgm$339(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((Collection) object, args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        // The reassignment matters because the two reads below must use the coerced array, not the
        // one the caller passed in.
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Collection) object, argsToCoerce[0], (Closure) argsToCoerce[1]);
    }
}

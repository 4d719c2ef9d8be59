/*
 * Exposes DefaultGroovyMethods.inject for an Object array receiver and one Closure argument.
 * invoke passes args straight through, while doMethodInvoke first replaces the array with its
 * coerced form.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$334 extends GeneratedMetaMethod {
    // types: Object[], Closure 
    public dgm$334(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.inject((Object[]) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        // The coerced array is reassigned so that the Closure cast below sees the converted value,
        // not the argument the caller passed in.
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Object[]) object, (Closure) argsToCoerce[0]);
    }
}

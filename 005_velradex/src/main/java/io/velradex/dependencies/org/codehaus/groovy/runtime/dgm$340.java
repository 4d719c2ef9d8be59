/*
 * Exposes DefaultGroovyMethods.inject for an Iterator receiver with an initial value and a
 * Closure. It casts the receiver and the second argument and passes the first argument through
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$340 extends GeneratedMetaMethod {
    // types: Iterator, Object, Closure 
    public dgm$340(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Iterator cast selects this overload at compile time, so a receiver that is only
        // Iterable, not an Iterator, throws ClassCastException.
        return DefaultGroovyMethods.inject((Iterator) object, args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Iterator) object, argsToCoerce[0], (Closure) argsToCoerce[1]);
    }
}

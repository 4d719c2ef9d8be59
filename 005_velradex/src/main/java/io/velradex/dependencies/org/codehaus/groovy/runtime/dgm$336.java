/*
 * Exposes DefaultGroovyMethods.inject for a Collection receiver with a single Closure argument.
 * Both entry points cast the receiver and the argument and delegate to that static method,
 * doMethodInvoke after coercing its arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$336 extends GeneratedMetaMethod {
    // types: Collection, Closure 
    public dgm$336(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only args[0] is read, so an empty args array throws ArrayIndexOutOfBoundsException and a
        // first argument that is not a Closure throws ClassCastException.
        return DefaultGroovyMethods.inject((Collection) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Collection) object, (Closure) argsToCoerce[0]);
    }
}

/*
 * Binds DefaultGroovyMethods.indexed for an Iterable receiver with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$327 extends GeneratedMetaMethod {
    public dgm$327(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Casting to Iterable selects the no-offset overload; the result is returned unchanged.
        return DefaultGroovyMethods.indexed(((Iterable)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.indexed(((Iterable)object));
    }
}

/*
 * Binds DefaultGroovyMethods.head for an Iterable receiver; no arguments are read and the result
 * is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$321 extends GeneratedMetaMethod {
    public dgm$321(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must implement Iterable, otherwise this cast throws ClassCastException.
        return DefaultGroovyMethods.head(((Iterable)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.head(((Iterable)object));
    }
}

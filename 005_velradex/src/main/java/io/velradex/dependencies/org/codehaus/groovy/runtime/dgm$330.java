/*
 * Binds DefaultGroovyMethods.init for an Iterable receiver, returning the library's result
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$330 extends GeneratedMetaMethod {
    public dgm$330(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not Iterable fails this cast with ClassCastException.
        return DefaultGroovyMethods.init(((Iterable)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.init(((Iterable)object));
    }
}

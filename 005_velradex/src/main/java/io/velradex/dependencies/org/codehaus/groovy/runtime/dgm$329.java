/*
 * Binds DefaultGroovyMethods.init for an Object[] receiver and returns the library's result
 * directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$329 extends GeneratedMetaMethod {
    public dgm$329(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Only arrays of reference types pass this cast; no arguments are read.
        return DefaultGroovyMethods.init(((Object[])object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.init(((Object[])object));
    }
}

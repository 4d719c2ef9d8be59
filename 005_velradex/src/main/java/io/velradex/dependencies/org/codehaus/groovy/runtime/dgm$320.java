/*
 * Binds DefaultGroovyMethods.head for an Object[] receiver, returning the library's first-element
 * result with no arguments read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$320 extends GeneratedMetaMethod {
    public dgm$320(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A primitive array cannot pass this cast; only arrays of reference types reach head.
        return DefaultGroovyMethods.head(((Object[])object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.head(((Object[])object));
    }
}

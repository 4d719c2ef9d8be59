/*
 * Binds DefaultGroovyMethods.indexed for an Iterator receiver with no arguments, returning the
 * library's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$325 extends GeneratedMetaMethod {
    public dgm$325(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not an Iterator fails this cast; no arguments are read.
        return DefaultGroovyMethods.indexed(((Iterator)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.indexed(((Iterator)object));
    }
}

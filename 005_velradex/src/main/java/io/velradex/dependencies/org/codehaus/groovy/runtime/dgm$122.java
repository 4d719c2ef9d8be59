/*
 * Adapts count for an Iterator receiver with an arbitrary value in args[0], as the counterpart of
 * the Closure overload in dgm$121.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$122 extends GeneratedMetaMethod {
    public dgm$122(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] is passed as Object, so the compiler binds the count(Iterator, Object) overload
        // even when it holds a Closure.
        return DefaultGroovyMethods.count((Iterator) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((Iterator) object, args[0]);
    }
}

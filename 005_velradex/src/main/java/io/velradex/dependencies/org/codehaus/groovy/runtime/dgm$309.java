/*
 * Binds groupBy to object-array receivers that take an array argument. The receiver is cast to
 * Object[] and kept in delegate, the first argument is cast to Object[], and the result of
 * DefaultGroovyMethods.groupBy is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$309 extends GeneratedMetaMethod {
    public dgm$309(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        Object[] delegate = ((Object[])object);
        // args[0] must itself be an Object[]; a single Closure in that position fails the cast
        // with ClassCastException.
        return DefaultGroovyMethods.groupBy(delegate, (Object[])((Object[])args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        Object[] delegate = ((Object[])object);
        return DefaultGroovyMethods.groupBy(delegate, (Object[])((Object[])argsArray[0]));
    }
}

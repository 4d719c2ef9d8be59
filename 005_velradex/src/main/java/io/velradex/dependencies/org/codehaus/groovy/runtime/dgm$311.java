/*
 * Binds groupBy for an Object[] receiver whose single argument is a List, which Groovy's groupBy
 * reads as a list of grouping closures for nested grouping; both entry points cast and forward in
 * the same way.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$311 extends GeneratedMetaMethod {
    public dgm$311(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        Object[] delegate = ((Object[])object);
        return DefaultGroovyMethods.groupBy(delegate, (List)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coercion runs before the receiver and argument casts, so the List cast sees the coerced
        // first element, not the caller's raw value.
        argsArray = coerceArgumentsToClasses(argsArray);
        Object[] delegate = ((Object[])object);
        return DefaultGroovyMethods.groupBy(delegate, (List)argsArray[0]);
    }
}

/*
 * Binds groupBy for an Iterable receiver with a List of closures, one per grouping level in
 * Groovy's groupBy.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$314 extends GeneratedMetaMethod {
    public dgm$314(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy(((Iterable)object), (List)args[0]);
    }

    /**
     * The final doMethodInvoke coerces the argument array first, then performs the same casts and
     * call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Iterable)object), (List)argsArray[0]);
    }
}

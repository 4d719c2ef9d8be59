/*
 * Binds DefaultGroovyMethods.head for a List receiver; the result passes through unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$322 extends GeneratedMetaMethod {
    public dgm$322(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Casting to List selects the List overload of head rather than the more general Iterable
        // one.
        return DefaultGroovyMethods.head(((List)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.head(((List)object));
    }
}

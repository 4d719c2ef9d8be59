/*
 * Calls the one-argument DefaultGroovyMethods.grep on a receiver cast to List, which picks the
 * List overload ahead of the Collection one. Both entry points make this same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$305 extends GeneratedMetaMethod {
    public dgm$305(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the receiver reaches the call, and a Set receiver fails the List cast.
        return DefaultGroovyMethods.grep((List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((List) object);
    }
}

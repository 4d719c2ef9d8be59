/*
 * Exposes DefaultGroovyMethods.intersect for a List receiver and an Iterable argument. invoke
 * delegates with the raw arguments and doMethodInvoke with the coerced ones.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$349 extends GeneratedMetaMethod {
    // types: List, Iterable 
    public dgm$349(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The List cast picks this overload at compile time over the Iterable one, because List is
        // the more specific static type.
        return DefaultGroovyMethods.intersect((List) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((List) object, (Iterable) argsToCoerce[0]);
    }
}

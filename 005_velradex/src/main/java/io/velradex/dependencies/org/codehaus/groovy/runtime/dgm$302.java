/*
 * Calls the two-argument DefaultGroovyMethods.grep with an Object[] receiver and the first call
 * argument, which is passed as Object with no cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$302 extends GeneratedMetaMethod {
    public dgm$302(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver is cast but the argument is not, so any value in args[0], including null,
        // is forwarded.
        return DefaultGroovyMethods.grep((Object[]) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((Object[]) object, argumentArray[0]);
    }
}

/*
 * Calls the single-argument DefaultGroovyMethods.grep on an Object[] receiver, with no second
 * argument passed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$299 extends GeneratedMetaMethod {
    public dgm$299(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A primitive array fails the Object[] cast, and the args array is not consulted at all.
        return DefaultGroovyMethods.grep((Object[]) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((Object[]) object);
    }
}

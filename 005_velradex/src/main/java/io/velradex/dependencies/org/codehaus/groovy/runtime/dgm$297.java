/*
 * Passes any receiver, uncast, to DefaultGroovyMethods.getProperties and returns what it gives
 * back. Both entry points make this same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$297 extends GeneratedMetaMethod {
    public dgm$297(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Object overload is used, so every receiver type reaches the same delegate, and the
        // args passed in are not forwarded.
        return DefaultGroovyMethods.getProperties(object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getProperties(object);
    }
}

/*
 * Calls the one-argument DefaultGroovyMethods.grep with the receiver typed as plain Object, so
 * every receiver type reaches it without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$300 extends GeneratedMetaMethod {
    public dgm$300(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // No value from args is passed; the receiver is the only input.
        return DefaultGroovyMethods.grep(object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep(object);
    }
}

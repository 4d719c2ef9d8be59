/*
 * Passes a ClassLoader receiver to DefaultGroovyMethods.getRootLoader and returns its result. Both
 * entry points make that one call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$298 extends GeneratedMetaMethod {
    public dgm$298(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a ClassLoader, such as a Class, throws ClassCastException before
        // the delegate runs.
        return DefaultGroovyMethods.getRootLoader((ClassLoader) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getRootLoader((ClassLoader) object);
    }
}

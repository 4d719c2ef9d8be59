/*
 * Returns the indices of an array receiver by calling DefaultGroovyMethods.getIndices on it, cast
 * to Object[].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$291 extends GeneratedMetaMethod {
    public dgm$291(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the receiver matters. A primitive array such as int[] is not an Object[] and fails
        // this cast.
        return DefaultGroovyMethods.getIndices((Object[]) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getIndices((Object[]) object);
    }
}

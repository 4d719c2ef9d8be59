/*
 * Exposes tail on an Iterable receiver as a meta-method that takes no arguments; for example, [1,
 * 2, 3] yields the elements 2 and 3.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$623 extends GeneratedMetaMethod {
    public dgm$623(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The receiver must implement Iterable, or the cast throws ClassCastException.
return   DefaultGroovyMethods.tail((( Iterable ) object));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The result of coercion is unused since no argument is forwarded.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.tail((( Iterable ) object));
    }
}

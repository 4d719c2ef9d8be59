/*
 * Exposes tail on an Iterator receiver as a meta-method that takes no arguments, so the result is
 * derived from the remaining elements of the iterator that was passed in.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$624 extends GeneratedMetaMethod {
    public dgm$624(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The receiver must already be an Iterator; an Iterable is rejected by this cast.
return   DefaultGroovyMethods.tail((( Iterator ) object));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs, but its result is not read because tail takes no arguments.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.tail((( Iterator ) object));
    }
}

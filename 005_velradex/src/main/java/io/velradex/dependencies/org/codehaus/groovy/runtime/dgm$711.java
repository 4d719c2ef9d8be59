/*
 * Exposes the Groovy toUnique extension for an Object[] receiver with no extra argument as a
 * meta-method; both entry points pass only the receiver, cast to Object[].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$711 extends GeneratedMetaMethod {

    public dgm$711(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Object[]) object);
    }
    /**
     * Coercion runs first but contributes nothing to the call; a primitive array receiver such as
     * int[] fails the Object[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Object[]) object);
    }

}

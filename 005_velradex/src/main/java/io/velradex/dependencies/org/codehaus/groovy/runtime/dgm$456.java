/*
 * Exposes the no-argument permutations helper for an Iterable receiver, and both entry points cast
 * the receiver and return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$456 extends GeneratedMetaMethod {

    public dgm$456(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.permutations((Iterable) object);
    }

    /**
     * The Iterable receiver alone feeds the helper, and the coerced arguments are not read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.permutations((Iterable) object);
    }
}

/*
 * Joins two object arrays through the static plus helper as a meta method, and both the receiver
 * and the first argument must be Object arrays.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$457 extends GeneratedMetaMethod {

    public dgm$457(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Object[]) object, (Object[]) args[0]);
    }

    /**
     * Coercion comes before the cast, so the argument is checked against Object[] only after it
     * has been converted to the declared parameter class.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Object[]) object, (Object[]) argumentArray[0]);
    }
}

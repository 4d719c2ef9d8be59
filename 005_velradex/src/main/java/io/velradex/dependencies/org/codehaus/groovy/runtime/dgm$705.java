/*
 * Wraps the Groovy toString extension for an Object[] receiver as a meta-method; both entry points
 * cast the receiver to Object[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$705 extends GeneratedMetaMethod {

    public dgm$705(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((Object[])object);
    }

    /**
     * Any reference-type array, such as String[], passes the Object[] cast, while a primitive
     * array like int[] throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((Object[])object);
    }
}

/*
 * Wraps the Groovy toString extension for a float[] receiver as a meta-method; both entry points
 * cast the receiver to float[] and return the delegate's string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$702 extends GeneratedMetaMethod {

    public dgm$702(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toString((float[])object);
    }


    /**
     * Coercion runs before the call, yet only the receiver is passed on; a double[] or other
     * receiver fails the float[] cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((float[])object);
    }
}

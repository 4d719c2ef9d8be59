/*
 * Exposes the Groovy collectEntries extension for an Object[] receiver and a Closure as a
 * meta-method; the first call argument is cast to Closure and passed with the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$72 extends GeneratedMetaMethod {

    public dgm$72(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * This path skips coercion, so args[0] must already be a Closure, and an empty args array
     * throws ArrayIndexOutOfBoundsException.
     */
    public  Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Closure) args[0]);
    }
    /**
     * Coercion runs before argumentArray[0] is read, so that argument has been converted toward
     * the declared parameter type before the Closure cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Closure) argumentArray[0]);
    }
}

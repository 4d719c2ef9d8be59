/*
 * Exposes DefaultGroovyMethods.asSynchronized for a java.util.Collection receiver as a meta method
 * with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$42 extends GeneratedMetaMethod {
    public dgm$42(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.asSynchronized((java.util.Collection) object);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // The converted array is discarded because only the receiver, cast to Collection, reaches
        // asSynchronized; a receiver that is not a Collection throws ClassCastException.
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.asSynchronized((java.util.Collection) object);
    }
}

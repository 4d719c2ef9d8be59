/*
 * Exposes DefaultGroovyMethods.min over an Object[] receiver as a meta method taking no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$404 extends GeneratedMetaMethod {
    public dgm$404(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((java.lang.Object[]) object);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // The converted array is discarded because the target takes only the receiver; a receiver
        // that is not an Object[] fails the cast with ClassCastException.
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.lang.Object[]) object);
    }
}

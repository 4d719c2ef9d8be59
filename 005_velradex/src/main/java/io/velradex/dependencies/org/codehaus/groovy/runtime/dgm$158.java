/*
 * Exposes DefaultGroovyMethods.dump for any receiver: the receiver is passed uncast and the
 * delegate's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$158 extends GeneratedMetaMethod {
    /**
     * Passes the descriptor values to the superclass; this class holds no state of its own.
     */
    public dgm$158(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Neither entry point reads the argument array, so its contents and length do not affect the
     * result.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dump(
                object
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dump(
                object
        );
    }
    
}

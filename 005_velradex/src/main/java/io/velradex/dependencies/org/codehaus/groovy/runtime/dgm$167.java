/*
 * Exposes DefaultGroovyMethods.eachByte for primitive byte[] receivers. The delegate's result, if
 * any, is not passed back, so both entry points always return null after the closure has run.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$167 extends GeneratedMetaMethod {
    public dgm$167(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A boxed Byte[] receiver is not a byte[] and fails this cast.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.eachByte(
                (byte[]) object,
                (Closure) args[0]
        );
        // Callers get null whatever the closure did.
        return null;
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, then the same call and null result as invoke follow.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachByte(
                (byte[]) object,
                (Closure) argumentArray[0]
        );
        return null;
    }
    
}

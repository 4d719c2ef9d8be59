/*
 * Exposes DefaultGroovyMethods.dropWhile for object-array receivers. Both entry points cast the
 * receiver to Object[] and the first argument to Closure, and they return the delegate's result as
 * is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$152 extends GeneratedMetaMethod {
    public dgm$152(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A primitive array receiver such as int[] is not an Object[], so it fails this cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (java.lang.Object[]) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the Closure cast, so the cast sees the adapted argument.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (java.lang.Object[]) object,
                (Closure) argumentArray[0]
        );
    }
    
}

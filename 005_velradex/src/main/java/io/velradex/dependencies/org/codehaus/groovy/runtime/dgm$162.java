/*
 * Exposes DefaultGroovyMethods.each for Iterator receivers. The receiver and the first argument
 * are cast to Iterator and Closure, and the delegate's result is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$162 extends GeneratedMetaMethod {
    public dgm$162(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This direct path has no coercion; a missing first argument gives
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.util.Iterator) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, then the same Iterator delegation as invoke follows.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.util.Iterator) object,
                (Closure) argumentArray[0]
        );
    }
    
}

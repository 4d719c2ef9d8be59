/*
 * Exposes DefaultGroovyMethods.dropWhile for Iterator receivers. The receiver and the first
 * argument are cast to Iterator and Closure, and whatever the delegate yields is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$154 extends GeneratedMetaMethod {
    public dgm$154(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * There is no coercion here: a missing first argument gives ArrayIndexOutOfBoundsException,
     * and a non-Closure one gives ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (java.util.Iterator) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Performs the same delegation as invoke, after the argument array has been coerced.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (java.util.Iterator) object,
                (Closure) argumentArray[0]
        );
    }
    
}

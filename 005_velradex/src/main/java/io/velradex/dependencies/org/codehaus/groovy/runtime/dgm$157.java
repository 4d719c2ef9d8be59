/*
 * Exposes DefaultGroovyMethods.dropWhile for SortedSet receivers. The SortedSet cast binds the
 * call to that overload rather than the Iterable one, and the delegate's result is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$157 extends GeneratedMetaMethod {
    public dgm$157(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is a direct call without coercion, so args[0] must already be a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (java.util.SortedSet) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, and then only argumentArray[0] is read; extra elements are ignored.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (java.util.SortedSet) object,
                (Closure) argumentArray[0]
        );
    }
    
}

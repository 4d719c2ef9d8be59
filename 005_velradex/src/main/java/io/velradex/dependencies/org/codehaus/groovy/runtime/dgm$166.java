/*
 * Exposes DefaultGroovyMethods.each for SortedSet receivers. Casting to SortedSet selects that
 * overload over the Set one, and the delegate's result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$166 extends GeneratedMetaMethod {
    public dgm$166(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path does no coercion, so a receiver that is a Set but not a SortedSet fails this cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.util.SortedSet) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the Closure cast, so the cast sees the adapted argument.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.util.SortedSet) object,
                (Closure) argumentArray[0]
        );
    }
    
}

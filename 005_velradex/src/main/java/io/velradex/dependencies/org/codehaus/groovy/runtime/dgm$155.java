/*
 * Exposes DefaultGroovyMethods.dropWhile for List receivers. Both entry points cast and delegate
 * in the same way, and doMethodInvoke coerces arguments beforehand.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$155 extends GeneratedMetaMethod {
    public dgm$155(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The List cast selects the List overload of dropWhile, which is separate from the Iterable
     * overload used in the Iterable binding.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (java.util.List) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the first element of the coerced array is read; any further elements are ignored.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (java.util.List) object,
                (Closure) argumentArray[0]
        );
    }
    
}

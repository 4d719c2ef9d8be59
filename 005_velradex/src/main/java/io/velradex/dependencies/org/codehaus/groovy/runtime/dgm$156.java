/*
 * Exposes DefaultGroovyMethods.dropWhile for Map receivers. The receiver is cast to Map and the
 * first argument to Closure, and the delegate's result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$156 extends GeneratedMetaMethod {
    public dgm$156(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a Map fails the cast with ClassCastException before the delegate
     * runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropWhile(
                (Map) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced arguments feed the same Map delegation as invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropWhile(
                (Map) object,
                (Closure) argumentArray[0]
        );
    }
    
}

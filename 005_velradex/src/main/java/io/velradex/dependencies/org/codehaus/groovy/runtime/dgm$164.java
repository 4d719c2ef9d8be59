/*
 * Exposes DefaultGroovyMethods.each for Map receivers. The receiver is cast to Map and the first
 * argument to Closure, and whatever the delegate returns is handed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$164 extends GeneratedMetaMethod {
    public dgm$164(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a Map fails the cast before iteration starts.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (Map) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced arguments feed the same Map delegation as invoke.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (Map) object,
                (Closure) argumentArray[0]
        );
    }
    
}

/*
 * Exposes DefaultGroovyMethods.collectEntries for a Map receiver, a Map argument and a Closure as
 * a meta method, returning the result of collectEntries.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$82 extends GeneratedMetaMethod {
    public dgm$82(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                return DefaultGroovyMethods.collectEntries((Map)object, (Map)args[0], (Closure)args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Coercion runs once, and both the Map at index 0 and the Closure at index 1 are read from
        // its result. A receiver that is not a Map fails the cast with ClassCastException.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Map)object, (Map)arguments[0], (Closure)arguments[1]);
    }

}

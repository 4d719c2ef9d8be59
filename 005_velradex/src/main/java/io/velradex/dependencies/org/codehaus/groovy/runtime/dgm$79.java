/*
 * Exposes DefaultGroovyMethods.collectEntries for an Object[] receiver, a Map and a Closure as a
 * meta method. Both methods pass the receiver and the two arguments straight through and return
 * what collectEntries returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$79 extends GeneratedMetaMethod {

    public dgm$79(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Map) arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is kept in a local so that both of its elements, the Map at index 0
        // and the Closure at index 1, come from a single coercion.
        Object[] coercedArguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Map) coercedArguments[0], (Closure) coercedArguments[1]);
    }

}

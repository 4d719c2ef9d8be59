/*
 * Adapts DefaultGroovyMethods.plus for a Map receiver whose single argument is another Map.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$476
        extends GeneratedMetaMethod {
    public dgm$476(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both casts are unchecked; a receiver or argument that is not a Map throws ClassCastException
     * before plus runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Map) object, (Map) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion runs first so that an argument convertible to Map reaches the cast as a Map.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((Map) object, (Map) arguments[0]);
    }
}

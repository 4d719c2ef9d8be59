/*
 * Adapts DefaultGroovyMethods.plus for a Map receiver whose single argument is a Collection.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Map;

public class dgm$475
        extends GeneratedMetaMethod {
    public dgm$475(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The Collection cast on args[0] selects this overload rather than the Map, Map one.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Map) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Arguments are converted to the declared classes first, so a convertible value passes the
        // Collection cast.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((Map) object, (Collection) arguments[0]);
    }
}

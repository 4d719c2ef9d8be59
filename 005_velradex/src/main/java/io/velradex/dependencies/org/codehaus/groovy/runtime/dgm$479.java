/*
 * Adapts DefaultGroovyMethods.plus for a Set receiver whose single argument is a Collection.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Set;

public class dgm$479
        extends GeneratedMetaMethod {
    public dgm$479(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The Collection cast selects this overload over the Set, Iterable and Set, Object ones.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Set<?>) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Arguments are coerced to the declared parameter classes so that a convertible value
        // passes the Collection cast.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((Set<?>) object, (Collection) arguments[0]);
    }
}

/*
 * Adapts DefaultGroovyMethods.plus for a Set receiver and a single value of any type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$478
        extends GeneratedMetaMethod {
    public dgm$478(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * args[0] is passed with no cast, so it binds the Set, Object overload and accepts any value
     * type.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Set) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion still converts the argument to the declared class before it reaches plus.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((Set) object, arguments[0]);
    }
}

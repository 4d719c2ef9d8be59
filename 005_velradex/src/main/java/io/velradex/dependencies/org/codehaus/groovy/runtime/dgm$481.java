/*
 * Adapts DefaultGroovyMethods.plus for a SortedSet receiver and a single value of any type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$481
        extends GeneratedMetaMethod {
    public dgm$481(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * args[0] is passed uncast, binding the SortedSet, Object overload and accepting any value
     * type.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((SortedSet) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion to the declared parameter class happens before the value is passed to plus.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((SortedSet) object, arguments[0]);
    }
}

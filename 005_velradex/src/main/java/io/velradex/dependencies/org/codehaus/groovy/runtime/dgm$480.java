/*
 * Adapts DefaultGroovyMethods.plus for a SortedSet receiver whose single argument is an Iterable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$480
        extends GeneratedMetaMethod {
    public dgm$480(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The SortedSet cast makes this overload more specific than the Set, Iterable one in dgm$477.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((SortedSet<?>) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The argument is converted to the declared Iterable class before the cast.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((SortedSet<?>) object, (Iterable) arguments[0]);
    }
}

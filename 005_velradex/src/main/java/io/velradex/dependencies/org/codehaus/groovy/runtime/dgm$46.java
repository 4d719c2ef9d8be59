/*
 * Wraps the asSynchronized helper for a SortedMap receiver as a meta method that takes no
 * arguments, and both entry points return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedMap;

public class dgm$46 extends GeneratedMetaMethod {

    public dgm$46(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asSynchronized((SortedMap) object);
    }

    /**
     * The arguments are coerced, but the SortedMap receiver is the helper's only input, and a
     * receiver of another type fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.asSynchronized((SortedMap) object);
    }
}

/*
 * Combines a List receiver with a Collection argument through the static plus helper as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.List;

public class dgm$471 extends GeneratedMetaMethod {

    public dgm$471(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casting the argument to Collection rather than Iterable binds this call to the helper
     * overload for a List plus a Collection, and a non-Collection Iterable fails the cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((List<?>) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List<?>) object, (Collection) argumentArray[0]);
    }
}

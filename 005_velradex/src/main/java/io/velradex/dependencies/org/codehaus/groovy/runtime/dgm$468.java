/*
 * Combines two Collections through the static plus helper as a meta method and returns the
 * helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$468 extends GeneratedMetaMethod {

    public dgm$468(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both casts require a Collection, so an Iterable that is not a Collection fails with
     * ClassCastException before the helper runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Collection<?>) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Collection<?>) object, (Collection) argumentArray[0]);
    }
}

/*
 * Combines a List receiver with an Iterable argument through the static plus helper, and the List
 * cast selects the helper overload for list receivers.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$469 extends GeneratedMetaMethod {

    public dgm$469(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((List<?>) object, (Iterable) args[0]);
    }

    /**
     * Coercion replaces the argument array first, so the Iterable cast applies to the converted
     * value.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List<?>) object, (Iterable) argumentArray[0]);
    }
}

/*
 * Dispatches the three-argument plus helper on a List receiver with an int index and an Iterable
 * of items, as the Iterable counterpart of dgm$472.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$473 extends GeneratedMetaMethod {

    public dgm$473(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Two arguments are read here, so an array with fewer than two elements fails with
        // ArrayIndexOutOfBoundsException before the helper runs.
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox( args[0]), (Iterable) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the caller's array first, so both the index unboxing and the
        // Iterable cast see the converted values.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Iterable) argumentArray[1]);
    }
}

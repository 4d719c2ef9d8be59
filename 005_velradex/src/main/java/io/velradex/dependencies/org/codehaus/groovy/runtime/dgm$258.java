/*
 * Exposes DefaultGroovyMethods.getAt for a double[] receiver with a Collection argument, selecting
 * elements by the indices the collection holds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$258 extends GeneratedMetaMethod {

    public dgm$258(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any Collection passes the argument cast. The receiver cast to double[] throws
     * ClassCastException for other array types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((double[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments before the Collection cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((double[]) object, (Collection) argumentArray[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.getAt for a byte[] receiver with a Collection argument, selecting
 * elements by the indices that collection holds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$250 extends GeneratedMetaMethod {

    public dgm$250(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument is cast to Collection, so both lists and sets of indices are accepted. A Range
     * argument is routed to the Range-typed classes instead.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((byte[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments before the Collection cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((byte[]) object, (Collection) argumentArray[0]);
    }
}

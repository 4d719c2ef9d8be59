/*
 * Exposes DefaultGroovyMethods.getAt for a char[] receiver with a Collection argument, selecting
 * characters by the indices the collection holds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$254 extends GeneratedMetaMethod {

    public dgm$254(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The Collection cast accepts any collection type. The receiver must be a char[], or the cast
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((char[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments before the Collection cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((char[]) object, (Collection) argumentArray[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.getAt for a byte[] receiver with an IntRange argument. It returns
 * the result of selecting that range from the array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$247 extends GeneratedMetaMethod {

    public dgm$247(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast of the receiver to byte[] and the cast of the argument to IntRange each throw
     * ClassCastException for other types.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((byte[]) object, (IntRange) args[0]);
    }

    /**
     * Coerces the arguments and then applies the same casts as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((byte[]) object, (IntRange) argumentArray[0]);
    }
}

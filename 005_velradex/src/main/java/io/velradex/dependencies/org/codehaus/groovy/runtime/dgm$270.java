/*
 * Exposes getAt on a long[] receiver indexed by a Collection of positions through
 * DefaultGroovyMethods.getAt; for {7L, 8L, 9L} and [1] the result holds only 8.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$270 extends GeneratedMetaMethod {
    public dgm$270(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to long[] and args[0] to Collection without checks; a wrong type throws
     * ClassCastException and no argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((long[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments to the declared parameter classes before casting, then delegates in
     * the same way as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((long[]) object, (Collection) argumentArray[0]);
    }
}

/*
 * Exposes getAt on an int[] receiver indexed by a Collection of positions via
 * DefaultGroovyMethods.getAt; for {5, 6, 7} and [2, 0] the result holds 7 then 5.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$266 extends GeneratedMetaMethod {
    public dgm$266(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to int[] and args[0] to Collection unchecked; a wrong type throws
     * ClassCastException and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((int[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments to the declared parameter classes, then performs the same delegation
     * as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((int[]) object, (Collection) argumentArray[0]);
    }
}

/*
 * Exposes getAt on a boolean[] receiver indexed by a Collection of positions through
 * DefaultGroovyMethods.getAt; for {true, false, false} and [1, 0] the result holds false then
 * true.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$283 extends GeneratedMetaMethod {
    public dgm$283(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to boolean[] and args[0] to Collection directly; a wrong type throws
     * ClassCastException and no argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((boolean[]) object, (Collection) args[0]);
    }

    /**
     * Runs coerceArgumentsToClasses first, then makes the same delegation as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((boolean[]) object, (Collection) argumentArray[0]);
    }
}

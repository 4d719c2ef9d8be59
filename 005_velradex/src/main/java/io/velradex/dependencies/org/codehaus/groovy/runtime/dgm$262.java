/*
 * Exposes getAt on a float[] receiver indexed by a Collection of positions, passing both to
 * DefaultGroovyMethods.getAt; for {1.5f, 2.5f, 3.5f} and [0, 2] the result holds 1.5 and 3.5.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$262 extends GeneratedMetaMethod {
    public dgm$262(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts without checks, so a receiver that is not a float[] or a first argument that is not a
     * Collection throws ClassCastException, and an empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((float[]) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments to the declared parameter classes before the cast, then makes the same
     * call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (Collection) argumentArray[0]);
    }
}

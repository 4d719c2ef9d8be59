/*
 * Exposes getAt on a short[] receiver indexed by a Collection of positions through
 * DefaultGroovyMethods.getAt; for {4, 5, 6} and [2, 1] the result holds 6 then 5.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$279 extends GeneratedMetaMethod {
    public dgm$279(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to short[] and args[0] to Collection with no checks; a wrong type throws
     * ClassCastException and no argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (Collection) args[0]);
    }

    /**
     * Converts the arguments with coerceArgumentsToClasses before casting, then delegates in the
     * same way as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (Collection) argumentArray[0]);
    }
}

/*
 * Exposes getAt on an Object[] receiver indexed by a Collection of positions via
 * DefaultGroovyMethods.getAt; for {"x", "y", "z"} and [0, 2] the result holds "x" and "z".
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$275 extends GeneratedMetaMethod {
    public dgm$275(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to Object[] and args[0] to Collection directly; a wrong type throws
     * ClassCastException and no argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Object[]) object, (Collection) args[0]);
    }

    /**
     * Runs coerceArgumentsToClasses before casting, then makes the same delegation as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Object[]) object, (Collection) argumentArray[0]);
    }
}

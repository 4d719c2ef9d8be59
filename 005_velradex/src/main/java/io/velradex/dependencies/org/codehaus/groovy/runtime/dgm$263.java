/*
 * Exposes getAt on an int[] receiver with an IntRange argument, handing both to
 * DefaultGroovyMethods.getAt; for {10, 20, 30, 40} and 1..2 the result is [20, 30].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$263 extends GeneratedMetaMethod {
    public dgm$263(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args as given, so args[0] must already be an IntRange or the cast throws
     * ClassCastException; a missing argument throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((int[]) object, (IntRange) args[0]);
    }

    /**
     * Runs coerceArgumentsToClasses first so args[0] matches the IntRange parameter class, then
     * delegates exactly as invoke does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((int[]) object, (IntRange) argumentArray[0]);
    }
}

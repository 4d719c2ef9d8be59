/*
 * Exposes getAt on a long[] receiver with an IntRange argument, passed to
 * DefaultGroovyMethods.getAt; for {1L, 2L, 3L} and 0..1 the result is [1, 2].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$267 extends GeneratedMetaMethod {
    public dgm$267(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Takes args as supplied: args[0] must be an IntRange and the receiver a long[], or
     * ClassCastException is thrown; no argument gives ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((long[]) object, (IntRange) args[0]);
    }

    /**
     * Converts the arguments with coerceArgumentsToClasses before casting, then delegates in the
     * same way as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((long[]) object, (IntRange) argumentArray[0]);
    }
}

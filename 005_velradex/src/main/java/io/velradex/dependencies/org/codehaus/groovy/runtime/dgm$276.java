/*
 * Exposes getAt on a short[] receiver with an IntRange argument, handed to
 * DefaultGroovyMethods.getAt; for {1, 2, 3, 4} and 2..3 the result is [3, 4].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$276 extends GeneratedMetaMethod {
    public dgm$276(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args unconverted: args[0] must be an IntRange and the receiver a short[], or
     * ClassCastException is thrown; no argument gives ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (IntRange) args[0]);
    }

    /**
     * Coerces the arguments to the declared parameter classes, then delegates exactly as invoke
     * does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (IntRange) argumentArray[0]);
    }
}

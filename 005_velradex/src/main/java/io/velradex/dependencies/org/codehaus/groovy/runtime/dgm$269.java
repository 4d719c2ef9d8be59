/*
 * Exposes getAt on a long[] receiver with a general Range argument, delegating to
 * DefaultGroovyMethods.getAt for ranges not handled by the IntRange or ObjectRange variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$269 extends GeneratedMetaMethod {
    public dgm$269(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts directly, so a receiver that is not a long[] or an args[0] that is not a Range throws
     * ClassCastException; empty args throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((long[]) object, (Range) args[0]);
    }

    /**
     * Coerces the arguments to the parameter classes first, then makes the same call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((long[]) object, (Range) argumentArray[0]);
    }
}

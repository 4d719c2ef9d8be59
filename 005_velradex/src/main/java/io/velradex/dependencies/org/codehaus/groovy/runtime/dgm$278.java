/*
 * Exposes getAt on a short[] receiver with a general Range argument via
 * DefaultGroovyMethods.getAt, for ranges not handled by the IntRange or ObjectRange variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$278 extends GeneratedMetaMethod {
    public dgm$278(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct cast: a non-short[] receiver or a non-Range args[0] throws ClassCastException, and
     * empty args throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (Range) args[0]);
    }

    /**
     * Coerces the arguments to the parameter classes first, then performs the same call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (Range) argumentArray[0]);
    }
}

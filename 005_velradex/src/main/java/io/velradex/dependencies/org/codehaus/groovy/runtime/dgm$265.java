/*
 * Exposes getAt on an int[] receiver with a general Range argument, delegating to
 * DefaultGroovyMethods.getAt; the Range overload covers ranges not matched by the IntRange or
 * ObjectRange variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$265 extends GeneratedMetaMethod {
    public dgm$265(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct cast path: a non-int[] receiver or a non-Range args[0] fails with ClassCastException,
     * and an empty args array fails with ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((int[]) object, (Range) args[0]);
    }

    /**
     * Applies coerceArgumentsToClasses before the Range cast, then returns the same result as
     * invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((int[]) object, (Range) argumentArray[0]);
    }
}

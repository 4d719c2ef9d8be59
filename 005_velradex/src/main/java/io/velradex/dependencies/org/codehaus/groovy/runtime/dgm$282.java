/*
 * Exposes getAt on a boolean[] receiver with a general Range argument via
 * DefaultGroovyMethods.getAt, for ranges not matched by the IntRange or ObjectRange variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$282 extends GeneratedMetaMethod {
    public dgm$282(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts without checks, so a receiver that is not a boolean[] or an args[0] that is not a
     * Range throws ClassCastException; empty args throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((boolean[]) object, (Range) args[0]);
    }

    /**
     * Coerces the arguments to the parameter classes before casting, then returns what invoke
     * would.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((boolean[]) object, (Range) argumentArray[0]);
    }
}

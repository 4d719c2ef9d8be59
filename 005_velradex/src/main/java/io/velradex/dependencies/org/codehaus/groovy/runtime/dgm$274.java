/*
 * Exposes getAt on an Object[] receiver with a general Range argument through
 * DefaultGroovyMethods.getAt, for ranges not matched by the EmptyRange, IntRange or ObjectRange
 * variants.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$274 extends GeneratedMetaMethod {
    public dgm$274(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts without checks, so a receiver that is not an Object[] or an args[0] that is not a
     * Range throws ClassCastException; empty args throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Object[]) object, (Range) args[0]);
    }

    /**
     * Coerces the arguments to the parameter classes first; the result equals that of invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Object[]) object, (Range) argumentArray[0]);
    }
}

/*
 * Exposes getAt on a long[] receiver with an ObjectRange argument, handing both to
 * DefaultGroovyMethods.getAt, which returns the elements the range selects.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$268 extends GeneratedMetaMethod {
    public dgm$268(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Unchecked casts of the receiver to long[] and args[0] to ObjectRange; a mismatch raises
     * ClassCastException and an empty args array raises ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((long[]) object, (ObjectRange) args[0]);
    }

    /**
     * Uses the coerced copy of the arguments for the ObjectRange cast; the returned value matches
     * what invoke returns for the same inputs.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((long[]) object, (ObjectRange) argumentArray[0]);
    }
}

/*
 * Exposes getAt on a short[] receiver with an ObjectRange argument, passing both to
 * DefaultGroovyMethods.getAt, which returns the elements at the positions the range selects.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$277 extends GeneratedMetaMethod {
    public dgm$277(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to short[] and args[0] to ObjectRange unchecked; a mismatch throws
     * ClassCastException and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((short[]) object, (ObjectRange) args[0]);
    }

    /**
     * Uses the coerced copy of the arguments for the cast; the returned list matches invoke for
     * the same inputs.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((short[]) object, (ObjectRange) argumentArray[0]);
    }
}

/*
 * Exposes getAt on a boolean[] receiver with an ObjectRange argument, handing both to
 * DefaultGroovyMethods.getAt, which collects the flags at the positions the range covers.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$281 extends GeneratedMetaMethod {
    public dgm$281(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct casts of the receiver to boolean[] and args[0] to ObjectRange; a wrong type raises
     * ClassCastException and missing arguments raise ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((boolean[]) object, (ObjectRange) args[0]);
    }

    /**
     * Replaces argumentArray with its coerced copy before the cast; the returned value matches
     * invoke for the same inputs.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((boolean[]) object, (ObjectRange) argumentArray[0]);
    }
}

/*
 * Exposes getAt on an int[] receiver with an ObjectRange argument, passing both unchanged to
 * DefaultGroovyMethods.getAt, which picks the elements the range covers.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$264 extends GeneratedMetaMethod {
    public dgm$264(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to int[] and args[0] to ObjectRange with no checks; either wrong type
     * raises ClassCastException and an empty args array raises ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((int[]) object, (ObjectRange) args[0]);
    }

    /**
     * Replaces argumentArray with its coerced copy before casting, so arguments are converted to
     * the declared parameter classes first; otherwise the same as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((int[]) object, (ObjectRange) argumentArray[0]);
    }
}

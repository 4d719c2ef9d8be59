/*
 * Exposes getAt on a ListWithDefault receiver with an EmptyRange argument, delegating to
 * DefaultGroovyMethods.getAt. An EmptyRange selects no positions, so the result holds no elements
 * whatever the receiver contains.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.EmptyRange;
import io.velradex.dependencies.groovy.lang.ListWithDefault;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$284 extends GeneratedMetaMethod {
    public dgm$284(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to ListWithDefault and args[0] to EmptyRange unchecked; any other
     * receiver or argument type throws ClassCastException, and an empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (EmptyRange) args[0]);
    }

    /**
     * Converts the arguments to the declared parameter classes before the EmptyRange cast; apart
     * from that step it matches invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (EmptyRange) argumentArray[0]);
    }
}

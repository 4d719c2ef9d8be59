/*
 * Exposes getAt on an Object[] receiver with an EmptyRange argument via
 * DefaultGroovyMethods.getAt; an EmptyRange selects no positions, so the result is an empty list
 * whatever the array holds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.EmptyRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$271 extends GeneratedMetaMethod {
    public dgm$271(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to Object[] and args[0] to EmptyRange; a wrong type throws
     * ClassCastException and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Object[]) object, (EmptyRange) args[0]);
    }

    /**
     * Applies coerceArgumentsToClasses before the EmptyRange cast; otherwise identical to invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Object[]) object, (EmptyRange) argumentArray[0]);
    }
}

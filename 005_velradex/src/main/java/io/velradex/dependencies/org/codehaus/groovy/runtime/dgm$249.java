/*
 * Exposes DefaultGroovyMethods.getAt for a byte[] receiver with an argument of the general Range
 * type. The narrower IntRange and ObjectRange forms are handled by their own classes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$249 extends GeneratedMetaMethod {

    public dgm$249(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument is cast to the Range interface, so any implementation of it is accepted here.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((byte[]) object, (Range) args[0]);
    }

    /**
     * Coerces the arguments first, then makes the same call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((byte[]) object, (Range) argumentArray[0]);
    }
}

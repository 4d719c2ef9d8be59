/*
 * Exposes DefaultGroovyMethods.getAt for a char[] receiver with an argument of the general Range
 * type, selecting the characters in that range.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$253 extends GeneratedMetaMethod {

    public dgm$253(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument is cast to the Range interface, so any implementation reaches getAt through
     * this class.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((char[]) object, (Range) args[0]);
    }

    /**
     * Coerces the argument array first, then makes the same call as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((char[]) object, (Range) argumentArray[0]);
    }
}

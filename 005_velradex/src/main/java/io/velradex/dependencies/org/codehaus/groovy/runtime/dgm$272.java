/*
 * Exposes getAt on an Object[] receiver with an IntRange argument, passed to
 * DefaultGroovyMethods.getAt; for {"a", "b", "c"} and 1..2 the result is ["b", "c"].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$272 extends GeneratedMetaMethod {
    public dgm$272(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct cast path: args[0] must be an IntRange and the receiver an Object[], or
     * ClassCastException follows; missing arguments give ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Object[]) object, (IntRange) args[0]);
    }

    /**
     * Converts the arguments to their declared classes first, then returns what invoke would for
     * the same receiver and range.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Object[]) object, (IntRange) argumentArray[0]);
    }
}

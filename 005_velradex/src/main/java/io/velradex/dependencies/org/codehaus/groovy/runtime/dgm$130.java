/*
 * Routes a div call with a Character receiver and a Number divisor to DefaultGroovyMethods.div and
 * returns whatever that call produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$130 extends GeneratedMetaMethod {

    public dgm$130(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The raw receiver and argument are cast without coercion, so a mismatched type throws
     * ClassCastException instead of being converted.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.div((java.lang.Character) object, (java.lang.Number) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercing before the cast lets an argument that needs conversion reach div as the
        // declared Number type.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.div((java.lang.Character) object, (java.lang.Number) argumentArray[0]);
    }
}

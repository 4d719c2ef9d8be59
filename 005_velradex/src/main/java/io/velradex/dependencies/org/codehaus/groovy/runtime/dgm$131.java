/*
 * Routes a div call with a Number receiver and a Character divisor to DefaultGroovyMethods.div and
 * returns its result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$131 extends GeneratedMetaMethod {

    public dgm$131(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * This path casts the receiver and slot 0 as they arrive; it does not coerce, unlike
     * doMethodInvoke below.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.div((java.lang.Number) object, (java.lang.Character) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion happens before the cast, so the Character cast on the next line sees the
        // converted value.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.div((java.lang.Number) object, (java.lang.Character) argumentArray[0]);
    }
}

/*
 * Binds StringGroovyMethods.center with a Number width to a CharSequence receiver. invoke uses the
 * arguments as given, while doMethodInvoke first replaces the array with the one
 * coerceArgumentsToClasses returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1051 extends GeneratedMetaMethod {

    public dgm$1051(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver or first argument of the wrong type throws ClassCastException here, and an
        // empty array throws ArrayIndexOutOfBoundsException.
        return StringGroovyMethods.center((CharSequence)object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.center((CharSequence)object, (Number) argumentArray[0]);
    }
}

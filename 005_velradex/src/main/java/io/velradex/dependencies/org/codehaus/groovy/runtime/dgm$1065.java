/*
 * Exposes the eachMatch overload in which both the receiver and the pattern are String, with a
 * Closure as the second argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1065 extends GeneratedMetaMethod {

    public dgm$1065(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.eachMatch((String)object, (String) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Both casts are to String rather than CharSequence, so a StringBuilder receiver or
        // pattern throws ClassCastException here, even though it is a CharSequence.
        return StringGroovyMethods.eachMatch((String)object, (String) argumentArray[0], (Closure) argumentArray[1]);
    }
}

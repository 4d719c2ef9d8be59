/*
 * Exposes the eachMatch overload that takes a String receiver, a compiled Pattern and a Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1066 extends GeneratedMetaMethod {

    public dgm$1066(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The String receiver cast and the Pattern argument cast together choose this overload.
        // Any other receiver type, even another CharSequence, throws ClassCastException.
        return StringGroovyMethods.eachMatch((String)object, (Pattern) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.eachMatch((String)object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
    }
}

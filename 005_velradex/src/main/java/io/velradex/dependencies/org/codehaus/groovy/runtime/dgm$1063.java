/*
 * Exposes StringGroovyMethods.eachMatch for a CharSequence receiver, a CharSequence pattern
 * argument and a Closure, and returns the delegate's result uncast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1063 extends GeneratedMetaMethod {

    public dgm$1063(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A java.util.regex.Pattern in args[0] fails this cast, because Pattern is not a
        // CharSequence. The closure must sit at index 1.
        return StringGroovyMethods.eachMatch((CharSequence)object, (CharSequence) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.eachMatch((CharSequence)object, (CharSequence) argumentArray[0], (Closure) argumentArray[1]);
    }
}

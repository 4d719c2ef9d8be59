/*
 * Exposes StringGroovyMethods.dropWhile for a CharSequence receiver with a Closure argument, and
 * passes the delegate's result back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1059 extends GeneratedMetaMethod {

    public dgm$1059(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Closure or the cast throws ClassCastException. The closure is handed
        // over as is, and dropWhile decides how it is called.
        return StringGroovyMethods.dropWhile((CharSequence)object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.dropWhile((CharSequence)object, (Closure) argumentArray[0]);
    }
}

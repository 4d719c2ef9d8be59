/*
 * Exposes StringGroovyMethods.collectReplacements for a String receiver with one Closure argument,
 * and returns whatever that method returns without further conversion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1053 extends GeneratedMetaMethod {

    public dgm$1053(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a String, not just any CharSequence, and args[0] must be a Closure.
        // Otherwise the cast throws ClassCastException before the delegate runs.
        return StringGroovyMethods.collectReplacements((String)object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.collectReplacements((String)object, (Closure) argumentArray[0]);
    }
}

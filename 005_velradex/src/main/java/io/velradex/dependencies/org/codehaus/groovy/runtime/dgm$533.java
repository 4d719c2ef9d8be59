/*
 * Dispatches reverseEach on a List receiver with a Closure argument, returning the result of
 * DefaultGroovyMethods.reverseEach with no boxing step.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$533 extends GeneratedMetaMethod {
    public dgm$533(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.reverseEach((java.util.List) object, (Closure) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the arguments first, then casts element zero to Closure. A value that is not a
        // Closure throws ClassCastException.
        return DefaultGroovyMethods.reverseEach((java.util.List) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]);
    }
}

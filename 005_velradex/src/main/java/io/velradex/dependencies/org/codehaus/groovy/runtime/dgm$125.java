/*
 * Adapts countBy for an Iterable receiver with a Closure in args[0], where invoke calls it as
 * given and doMethodInvoke calls it after coercing the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$125 extends GeneratedMetaMethod {
    public dgm$125(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Any Iterable passes the receiver cast, including lists and sets, but args[0] must be a
        // Closure.
        return DefaultGroovyMethods.countBy((Iterable) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.countBy((Iterable) object, (Closure) args[0]);
    }
}

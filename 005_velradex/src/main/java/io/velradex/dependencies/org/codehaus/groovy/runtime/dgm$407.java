/*
 * Exposes DefaultGroovyMethods.min for an Object[] receiver with a Closure argument, delegating
 * after casting both values.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$407 extends GeneratedMetaMethod {
    public dgm$407(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // Arguments are converted toward the declared parameter classes before the cast, whereas
        // invoke casts arguments[0] to Closure as given; only the first element is read.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.lang.Object[]) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

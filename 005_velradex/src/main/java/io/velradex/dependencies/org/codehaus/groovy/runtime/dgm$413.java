/*
 * Exposes DefaultGroovyMethods.min for a java.util.Map receiver with a Closure argument, casting
 * both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$413 extends GeneratedMetaMethod {
    public dgm$413(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // As in the other two-argument variants, the Closure comes from the converted array;
        // invoke uses arguments[0] unconverted, so it needs an actual Closure.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.util.Map) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

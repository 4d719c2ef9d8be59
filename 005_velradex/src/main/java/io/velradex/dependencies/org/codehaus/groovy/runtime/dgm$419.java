/*
 * Exposes DefaultGroovyMethods.minus for a java.lang.Number receiver with a Character argument,
 * the mirror of the Character-minus-Number variant.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$419 extends GeneratedMetaMethod {
    public dgm$419(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // The receiver cast accepts any Number subclass; the argument must be a Character exactly,
        // so a String of length one fails the cast on this unconverted path.
        return DefaultGroovyMethods.minus((java.lang.Number) object, (java.lang.Character) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Number) object, (java.lang.Character) arguments[0]);
    }
}

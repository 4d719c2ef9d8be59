/*
 * Exposes DefaultGroovyMethods.minus for a Character receiver with a java.lang.Number argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$418 extends GeneratedMetaMethod {
    public dgm$418(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // Any Number subclass passes this cast, such as Integer or Long; a Character argument
        // would fail here with ClassCastException since Character is not a Number.
        return DefaultGroovyMethods.minus((java.lang.Character) object, (java.lang.Number) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.lang.Character) object, (java.lang.Number) arguments[0]);
    }
}

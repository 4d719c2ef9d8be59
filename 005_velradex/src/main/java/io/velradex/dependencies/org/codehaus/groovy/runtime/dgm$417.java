/*
 * Exposes DefaultGroovyMethods.minus for a Character receiver and a Character argument as a meta
 * method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$417 extends GeneratedMetaMethod {
    public dgm$417(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.minus((java.lang.Character) object, (java.lang.Character) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        // Conversion runs before the casts, so the value read from index 0 is the converted one;
        // invoke uses the raw argument and needs a Character already.
        return DefaultGroovyMethods.minus((java.lang.Character) object, (java.lang.Character) arguments[0]);
    }
}

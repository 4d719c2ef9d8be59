/*
 * Exposes DefaultGroovyMethods.intdiv for a Character receiver and a Character argument. invoke
 * casts the raw argument, while doMethodInvoke casts the coerced one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$343 extends GeneratedMetaMethod {
    // types: Character, Character 
    public dgm$343(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are to Character, so a Number argument throws ClassCastException here;
        // dgm$344 covers a Character receiver with a Number argument.
        return DefaultGroovyMethods.intdiv((Character) object, (Character) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intdiv((Character) object, (Character) argsToCoerce[0]);
    }
}

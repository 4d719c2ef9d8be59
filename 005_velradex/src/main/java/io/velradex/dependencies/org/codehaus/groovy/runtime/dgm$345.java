/*
 * Exposes DefaultGroovyMethods.intdiv for a Number receiver and a Character argument, the mirror
 * of the Character-by-Number pairing. invoke and doMethodInvoke delegate to the same static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$345 extends GeneratedMetaMethod {
    // types: Number, Character 
    public dgm$345(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.intdiv((Number) object, (Character) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        // The coerced array is read here, so whatever conversion coerceArgumentsToClasses applies
        // reaches the Character cast.
        return DefaultGroovyMethods.intdiv((Number) object, (Character) argsToCoerce[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.intdiv for a Character receiver divided by a Number argument. Both
 * entry points cast and delegate the same way, except that doMethodInvoke coerces the arguments
 * first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$344 extends GeneratedMetaMethod {
    // types: Character, Number 
    public dgm$344(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // An Integer argument passes the Number cast, but a Character argument does not, because
        // Character is not a subclass of Number.
        return DefaultGroovyMethods.intdiv((Character) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intdiv((Character) object, (Number) argsToCoerce[0]);
    }
}

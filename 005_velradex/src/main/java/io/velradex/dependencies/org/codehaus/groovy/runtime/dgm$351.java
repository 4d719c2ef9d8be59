/*
 * Exposes DefaultGroovyMethods.intersect for a Set receiver and an Iterable argument. invoke
 * passes the raw arguments and doMethodInvoke passes the coerced array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$351 extends GeneratedMetaMethod {
    // types: Set, Iterable 
    public dgm$351(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Casting the receiver to Set selects the Set overload at compile time instead of the
        // broader Collection or Iterable ones.
        return DefaultGroovyMethods.intersect((Set) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((Set) object, (Iterable) argsToCoerce[0]);
    }
}

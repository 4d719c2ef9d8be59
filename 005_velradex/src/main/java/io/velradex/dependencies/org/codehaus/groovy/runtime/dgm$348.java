/*
 * Exposes DefaultGroovyMethods.intersect for a Collection receiver and a Collection argument. Both
 * entry points cast the two operands and delegate, doMethodInvoke after coercing its argument
 * array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$348 extends GeneratedMetaMethod {
    // types: Collection, Collection 
    public dgm$348(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // An argument that is Iterable but not a Collection throws ClassCastException here, while
        // the Iterable pairing in dgm$347 accepts it.
        return DefaultGroovyMethods.intersect((Collection) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((Collection) object, (Collection) argsToCoerce[0]);
    }
}

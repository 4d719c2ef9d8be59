/*
 * Calls the one-argument DefaultGroovyMethods.grep on a receiver cast to Set, picking the Set
 * overload over the Collection one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$307 extends GeneratedMetaMethod {
    public dgm$307(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A List receiver is not a Set and throws ClassCastException, and args is not read.
        return DefaultGroovyMethods.grep((Set) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((Set) object);
    }
}

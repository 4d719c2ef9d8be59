/*
 * Routes a call on a Collection receiver with a String argument to DefaultGroovyMethods.getAt.
 * Each entry point casts both values and returns the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$287 extends GeneratedMetaMethod {
    public dgm$287(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Collection) object, (String) args[0]);
    }

    /**
     * Coercion runs before the String cast, so an argument that is still not a String afterwards
     * fails with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Collection) object, (String) argumentArray[0]);
    }
}

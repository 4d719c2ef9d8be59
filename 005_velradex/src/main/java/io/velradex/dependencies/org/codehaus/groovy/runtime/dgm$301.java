/*
 * Calls DefaultGroovyMethods.grep on a Collection receiver with no second argument, through two
 * entry points that make the same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$301 extends GeneratedMetaMethod {
    public dgm$301(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The cast selects the Collection overload. A Map or array receiver is not a Collection
        // and throws ClassCastException here.
        return DefaultGroovyMethods.grep((Collection) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((Collection) object);
    }
}

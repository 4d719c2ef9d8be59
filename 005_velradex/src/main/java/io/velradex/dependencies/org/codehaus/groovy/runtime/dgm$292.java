/*
 * Returns the indices of a Collection receiver via DefaultGroovyMethods.getIndices. Both entry
 * points make the identical call and pass no argument on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$292 extends GeneratedMetaMethod {
    public dgm$292(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Collection cast decides the overload. A Map receiver is not a Collection and throws
        // ClassCastException here.
        return DefaultGroovyMethods.getIndices((Collection) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getIndices((Collection) object);
    }
}

/*
 * Routes a call on a List receiver with an EmptyRange argument to DefaultGroovyMethods.getAt,
 * casting both values first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.EmptyRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$288 extends GeneratedMetaMethod {
    public dgm$288(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((List) object, (EmptyRange) args[0]);
    }

    /**
     * Coerces the arguments before the cast, so only a value that is an EmptyRange after coercion
     * gets through. A Range that is not an EmptyRange fails the cast here.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((List) object, (EmptyRange) argumentArray[0]);
    }
}

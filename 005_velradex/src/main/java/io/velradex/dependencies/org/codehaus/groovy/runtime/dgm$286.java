/*
 * Routes a call on a ListWithDefault receiver with a Collection argument to
 * DefaultGroovyMethods.getAt, casting both values first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ListWithDefault;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$286 extends GeneratedMetaMethod {
    public dgm$286(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    /**
     * Casts the raw args without coercion. An empty args array throws
     * ArrayIndexOutOfBoundsException before any lookup happens.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (Collection) args[0]);
    }

    /**
     * Makes the same call as invoke, but only after coerceArgumentsToClasses has adapted the
     * arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (Collection) argumentArray[0]);
    }
}

/*
 * Routes a call on a List receiver with a Collection argument to DefaultGroovyMethods.getAt. The
 * two casts pick this getAt overload out of the others that also take a List.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.List;

public class dgm$290 extends GeneratedMetaMethod {
    public dgm$290(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((List) object, (Collection) args[0]);
    }

    /**
     * Coerces the arguments first, then casts the first one to Collection.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((List) object, (Collection) argumentArray[0]);
    }
}

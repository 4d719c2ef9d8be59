/*
 * Calls the two-argument DefaultGroovyMethods.grep with a List receiver and the first argument as
 * an uncast Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$306 extends GeneratedMetaMethod {
    public dgm$306(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The List cast selects the List overload rather than the Collection one. An empty args
        // array throws ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.grep((List) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.grep((List) object, argumentArray[0]);
    }
}

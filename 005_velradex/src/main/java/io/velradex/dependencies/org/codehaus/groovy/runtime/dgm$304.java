/*
 * Calls the two-argument DefaultGroovyMethods.grep with a Collection receiver and the first
 * argument forwarded uncast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$304 extends GeneratedMetaMethod {
    public dgm$304(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // An empty args array throws ArrayIndexOutOfBoundsException, and a non-Collection receiver
        // throws ClassCastException.
        return DefaultGroovyMethods.grep((Collection) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        // Here the forwarded argument is the one left after coerceArgumentsToClasses.
        return DefaultGroovyMethods.grep((Collection) object, argumentArray[0]);
    }
}

/*
 * Computes abs for a Long receiver through DefaultGroovyMethods.abs and boxes the result back into
 * an object for the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$3 extends GeneratedMetaMethod {
    public dgm$3(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The cast is to the Long wrapper, so an Integer or other Number receiver throws
        // ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Long) object));
    }

    /**
     * Behaves like invoke once coerceArgumentsToClasses has run on the argument array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Long) object));
    }
}

/*
 * Gives any object a boolean truth test by calling DefaultGroovyMethods.asBoolean on the receiver,
 * with no cast and no argument read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$29 extends GeneratedMetaMethod {
    public dgm$29(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    /**
     * The receiver is passed as plain Object, so this path cannot throw ClassCastException, and
     * args is not read.
     */
    public Object invoke(Object object, Object[] args) {
        // DefaultTypeTransformation.box wraps the boolean result so it can be returned as Object.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(object));
    }
}

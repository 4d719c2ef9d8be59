/*
 * Wraps the Character previous helper as a meta method object, letting the runtime call it on a
 * Character receiver with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$490
        extends GeneratedMetaMethod {
    public dgm$490(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.previous((Character) object);
    }

    /**
     * The arguments are coerced, but the result depends only on the receiver cast to Character.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.previous((Character) object);
    }
}

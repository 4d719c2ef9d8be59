/*
 * Adapts DefaultGroovyMethods.asType for an Object[] receiver, with the target Class as its single
 * argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$48
        extends GeneratedMetaMethod {
    public dgm$48(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * args[0] must be a Class object; any other value throws ClassCastException before asType
     * runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asType((Object[]) object, (Class) args[0]);
    }

    /**
     * Coercion runs before the cast so the target argument arrives as the declared Class type.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.asType((Object[]) object, (Class) arguments[0]);
    }
}

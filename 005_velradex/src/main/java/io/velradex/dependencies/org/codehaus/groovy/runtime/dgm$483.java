/*
 * Wraps the List pop helper as a meta method object that takes no arguments, so the runtime can
 * dispatch pop calls on lists through it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$483
        extends GeneratedMetaMethod {
    public dgm$483(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.pop((List) object);
    }

    /**
     * The helper reads no argument, so only the receiver matters, and it must be a List or the
     * cast throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.pop((List) object);
    }
}

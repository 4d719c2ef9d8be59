/*
 * Exposes the SortedSet plus Collection helper as a meta method object, so the runtime can call it
 * on a SortedSet receiver with one collection argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.SortedSet;

public class dgm$482
        extends GeneratedMetaMethod {
    public dgm$482(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver and first argument are cast straight away, with no coercion; a receiver that is
     * not a SortedSet throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((SortedSet<?>) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((SortedSet<?>) object, (Collection) arguments[0]);
    }
}

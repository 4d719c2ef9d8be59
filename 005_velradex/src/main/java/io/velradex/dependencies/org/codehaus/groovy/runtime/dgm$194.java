/*
 * Binds find with a Closure to Collection receivers. Both entry points cast the receiver to
 * Collection and the first argument to Closure, then delegate to DefaultGroovyMethods.find.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Generated Meta class for "find" method
 */
public class dgm$194 extends GeneratedMetaMethod {

    public dgm$194(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    /**
     * A receiver that is not a Collection throws ClassCastException here instead of falling back
     * to another overload.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.find((Collection) object, ((io.velradex.dependencies.groovy.lang.Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.find((Collection) object, (Closure) args[0]);
    }
}

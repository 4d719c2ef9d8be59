/*
 * Binds findAll with a Closure to Map receivers. The receiver is cast to Map and the first
 * argument to Closure, and the delegate's result is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$204 extends GeneratedMetaMethod {

    public dgm$204(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A null arguments[0] passes the Closure cast, so findAll decides what a null filter does.
        return DefaultGroovyMethods.findAll((Map) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Map) object, (Closure) args[0]);
    }
}

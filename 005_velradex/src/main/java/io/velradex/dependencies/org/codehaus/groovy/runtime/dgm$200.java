/*
 * Binds findAll with a Closure to any Object receiver. The receiver is passed uncast and the first
 * argument as a Closure to DefaultGroovyMethods.findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$200 extends GeneratedMetaMethod {

    public dgm$200(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Only arguments[0] is cast. If the array is empty, reading it throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.findAll(object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Object) object, (Closure) args[0]);
    }
}

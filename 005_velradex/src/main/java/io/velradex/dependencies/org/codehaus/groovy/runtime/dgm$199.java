/*
 * Binds findAll with a Closure to object arrays. The receiver is cast to Object[] and the first
 * argument to Closure before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$199 extends GeneratedMetaMethod {

    public dgm$199(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A primitive array such as int[] is not an Object[], so the receiver cast throws
        // ClassCastException for it.
        return DefaultGroovyMethods.findAll((Object[]) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Object[]) object, (Closure) args[0]);
    }
}

/*
 * Adapts DefaultGroovyMethods.collectMany for an Object[] receiver, passing the Closure from
 * argument 0. Neither entry point catches anything, so exceptions from the cast or the delegate
 * propagate as thrown; doMethodInvoke reads the Closure from the array that
 * coerceArgumentsToClasses returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for collectMany
 */
public class dgm$86 extends GeneratedMetaMethod {

    public dgm$86(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        // A primitive array such as int[] is not an Object[], so it fails this cast with
        // ClassCastException.
        return DefaultGroovyMethods.collectMany((Object[]) object, (Closure) arguments[0]);
    }

    // invocation with arguments coerced to the parameter classes
    public final Object doMethodInvoke(Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.collectMany((Object[]) object, (Closure) arguments[0]);
    }
}

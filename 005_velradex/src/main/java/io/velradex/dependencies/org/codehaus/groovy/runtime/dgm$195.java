/*
 * Binds find with a Closure to Map receivers and returns the result of the Map overload of
 * DefaultGroovyMethods.find unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * Generated Meta class for "find" method
 */
public class dgm$195 extends GeneratedMetaMethod {

    public dgm$195(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Casting to Map makes Java pick the Map overload of find here, not the Object or
        // Collection ones.
        return DefaultGroovyMethods.find((Map) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        // Arguments are coerced before the cast; invoke casts arguments[0] as given.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.find((Map) object, (Closure) args[0]);
    }
}

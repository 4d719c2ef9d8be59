/*
 * Bridges a Groovy method call on an InputStream to IOGroovyMethods.filterLine, taking a String
 * and a Closure from the argument array by position and returning the helper's result. Any
 * Throwable from a cast or the call leaves through sneakyThrow without being wrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$828 extends GeneratedMetaMethod {
    public dgm$828(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (String)args[0], (Closure)args[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            // The array returned by coercion, not the raw one, supplies the casts below.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (String)arguments[0], (Closure)arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The erased cast lets a checked exception escape unwrapped, and the RuntimeException return
     * type exists only so callers can write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

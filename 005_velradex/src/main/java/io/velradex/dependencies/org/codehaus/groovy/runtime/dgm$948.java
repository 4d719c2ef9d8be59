/*
 * Makes eachLine on a URL with a String and a Closure callable as a meta method. The receiver and
 * both arguments are passed by cast to ResourceGroovyMethods.eachLine, and its result is returned
 * as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$948 extends GeneratedMetaMethod {

    public dgm$948(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // With no coercion here, args[0] must already be a String and args[1] a Closure.
            // Otherwise ClassCastException is rethrown unwrapped.
            Object result = ResourceGroovyMethods.eachLine((URL) object, (String) args[0], (Closure) args[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion first, then the same casts and call as invoke.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((URL) object, (String) argsToCoerce[0], (Closure) argsToCoerce[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Makes eachLine on a URL with one Closure callable as a meta method. The receiver is cast to URL
 * and the first argument to Closure, and the call goes straight to ResourceGroovyMethods.eachLine.
 * Its result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$944 extends GeneratedMetaMethod {

    public dgm$944(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    /**
     * Casts with no coercion, so args[0] must already be a Closure. Any throwable from the cast or
     * the read reaches the caller as is.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            Object result = ResourceGroovyMethods.eachLine((URL) object, (Closure) args[0]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // The inherited coercion runs first, so the Closure cast applies to the coerced array
            // and not to the raw arguments.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((URL) object, (Closure) argsToCoerce[0]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

/*
 * Makes eachObject on a File with a Closure callable as a meta method. The receiver is cast to
 * File, the argument to Closure, and ResourceGroovyMethods.eachObject is called. Because that call
 * has no result, both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$951 extends GeneratedMetaMethod {

    public dgm$951(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Any throwable from the cast or from reading the file leaves through rethrow
            // unwrapped, so checked exceptions reach the caller as they are.
            ResourceGroovyMethods.eachObject((File) object, (Closure) args[0]);
            // null is the only value either entry point returns, since eachObject yields nothing.
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion first, then the same cast and call as invoke.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            ResourceGroovyMethods.eachObject((File) object, (Closure) argsToCoerce[0]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

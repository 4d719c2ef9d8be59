/*
 * Makes filterLine on a URL with a String and a Closure callable as a meta method. The receiver is
 * cast to URL and both arguments are cast by position, and the object that
 * ResourceGroovyMethods.filterLine returns is handed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$955 extends GeneratedMetaMethod {

    public dgm$955(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Positions are fixed: String at 0, Closure at 1. Passing them the other way round
            // fails the first cast.
            Object writable = ResourceGroovyMethods.filterLine((URL) object, (String) args[0], (Closure) args[1]);
            return writable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion precedes the casts, so the String and Closure come from converted values.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object writable = ResourceGroovyMethods.filterLine((URL) object, (String) argsToCoerce[0], (Closure) argsToCoerce[1]);
            return writable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Makes filterLine on a URL with a Closure callable as a meta method. The receiver is cast to URL
 * and the argument to Closure, and the object that ResourceGroovyMethods.filterLine returns goes
 * back to the caller as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$953 extends GeneratedMetaMethod {

    public dgm$953(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Any failure in the cast or in filterLine passes through rethrow as the original
            // throwable, whether it is checked or unchecked.
            Object writable = ResourceGroovyMethods.filterLine((URL) object, (Closure) args[0]);
            return writable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // The coerced copy feeds the Closure cast, so an argument the superclass can convert
            // is accepted.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object writable = ResourceGroovyMethods.filterLine((URL) object, (Closure) argsToCoerce[0]);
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

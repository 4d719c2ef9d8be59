/*
 * Makes filterLine on a File with a Closure callable as a meta method. The receiver is cast to
 * File and the argument to Closure, and the object that ResourceGroovyMethods.filterLine returns
 * is handed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$952 extends GeneratedMetaMethod {

    public dgm$952(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // No coercion here, so args[0] must already be a Closure. A failed cast is rethrown as
            // ClassCastException without wrapping.
            Object writable = ResourceGroovyMethods.filterLine((File) object, (Closure) args[0]);
            return writable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion runs first. The Closure cast then applies to the converted value and not
            // the raw one.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object writable = ResourceGroovyMethods.filterLine((File) object, (Closure) argsToCoerce[0]);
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

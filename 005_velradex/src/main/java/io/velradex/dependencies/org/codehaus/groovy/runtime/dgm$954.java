/*
 * Makes filterLine on a File with a String and a Closure callable as a meta method. The receiver
 * and both arguments are passed by cast to ResourceGroovyMethods.filterLine, and the object it
 * returns is handed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$954 extends GeneratedMetaMethod {

    public dgm$954(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // args[0] must be a String and args[1] a Closure. Either cast failing throws
            // ClassCastException, rethrown without wrapping.
            Object writable = ResourceGroovyMethods.filterLine((File) object, (String) args[0], (Closure) args[1]);
            return writable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Both casts act on the coerced array, so values the superclass can convert still
            // pass.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object writable = ResourceGroovyMethods.filterLine((File) object, (String) argsToCoerce[0], (Closure) argsToCoerce[1]);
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

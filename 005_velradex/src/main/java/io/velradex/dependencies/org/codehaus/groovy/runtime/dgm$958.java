/*
 * Makes filterLine on a File with a Writer, a String and a Closure callable as a meta method. The
 * receiver is cast to File, and the three arguments are cast by position before
 * ResourceGroovyMethods.filterLine is called. Both entry points then return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Writer;

public class dgm$958 extends GeneratedMetaMethod {

    public dgm$958(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Fixed order: Writer at 0, String at 1, Closure at 2. Fewer than three arguments
            // throws ArrayIndexOutOfBoundsException, which is rethrown unwrapped.
            ResourceGroovyMethods.filterLine((File) object, (Writer) args[0], (String) args[1], (Closure) args[2]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion runs first, so all three casts apply to converted values.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            ResourceGroovyMethods.filterLine((File) object, (Writer) argsToCoerce[0], (String) argsToCoerce[1], (Closure) argsToCoerce[2]);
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

/*
 * Makes filterLine on a File with a Writer and a Closure callable as a meta method. The receiver
 * is cast to File and the arguments to Writer and Closure, then ResourceGroovyMethods.filterLine
 * is called. Because that call yields nothing here, both entry points return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Writer;

public class dgm$956 extends GeneratedMetaMethod {

    public dgm$956(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The Writer comes from args[0] and the Closure from args[1]. A failure in either cast
            // or in the call is rethrown unwrapped.
            ResourceGroovyMethods.filterLine((File) object, (Writer) args[0], (Closure) args[1]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion runs first, so the Writer and Closure casts see converted values.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            ResourceGroovyMethods.filterLine((File) object, (Writer) argsToCoerce[0], (Closure) argsToCoerce[1]);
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

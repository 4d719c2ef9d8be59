/*
 * Binds withStream to an OutputStream receiver with one Closure argument. The delegate's result is
 * returned, and every Throwable from the casts, coercion or delegate is rethrown through
 * sneakyThrow without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$880 extends GeneratedMetaMethod {

    public dgm$880(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The OutputStream cast chooses this overload; an InputStream receiver fails here with
            // ClassCastException.
            return IOGroovyMethods.withStream((OutputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // sneakyThrow throws before returning, and the throw keyword lets the compiler see
            // that the block ends.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The coerced array is read for the Closure, and coercion failures are caught below.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withStream((java.io.OutputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is erased, so a checked exception escapes even though no throws clause names
        // it.
        throw (T) t;
    }

}

/*
 * Binds withStream to an InputStream receiver with one Closure argument, returning the delegate's
 * result. Both entry points catch every Throwable and rethrow it through sneakyThrow, so I/O
 * failures keep their original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$879 extends GeneratedMetaMethod {

    public dgm$879(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The InputStream cast picks this overload; OutputStream receivers are bound by a
            // separate method of the same name.
            return IOGroovyMethods.withStream((InputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // The throw keyword tells the compiler the catch block never falls through.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion precedes the Closure cast and sits inside the try, so its failures are
            // rethrown too.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withStream((java.io.InputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes this cast a no-op, so t is rethrown exactly as caught.
        throw (T) t;
    }

}

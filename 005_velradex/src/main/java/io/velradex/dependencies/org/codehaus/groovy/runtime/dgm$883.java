/*
 * Exposes the three-argument withWriter on an OutputStream receiver. Element 0 is cast to String
 * and element 1 to Closure, and the delegate's result is returned, while any Throwable is rethrown
 * unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$883 extends GeneratedMetaMethod {

    public dgm$883(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Argument positions are fixed: a single-element array fails at index 1, and reversed
            // arguments fail at the String cast, both rethrown as they are.
            return IOGroovyMethods.withWriter((OutputStream) target, (String) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            // The throw keyword satisfies the compiler; sneakyThrow raises e itself and never
            // returns.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Both casts read from the coerced array, and any coercion failure is caught by this
            // try.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (java.lang.String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Because T is erased, the cast is a no-op and t is thrown exactly as caught.
        throw (T) t;
    }

}

/*
 * Binds withReader to a Reader receiver with one Closure argument and returns the delegate's
 * result. Any Throwable raised by the casts, the coercion or the delegate is caught and rethrown
 * through sneakyThrow with its original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$877 extends GeneratedMetaMethod {

    public dgm$877(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Casting target to Reader selects this overload; an InputStream target fails here
            // with ClassCastException.
            return IOGroovyMethods.withReader((Reader) target, (Closure) args[0]);
        } catch (Throwable e) {
            // Using throw before the call marks the end of the catch for the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion runs before the cast, and its failures are caught by the surrounding try.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withReader((java.io.Reader) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is erased, so the cast checks nothing and any checked exception escapes undeclared.
        throw (T) t;
    }

}

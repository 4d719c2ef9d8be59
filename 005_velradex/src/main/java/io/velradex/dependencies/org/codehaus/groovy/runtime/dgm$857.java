/*
 * Exposes IOGroovyMethods.readLines on a Reader receiver as a no-argument meta method. Each entry
 * point returns the delegate's result as is and rethrows any Throwable through sneakyThrow, so
 * checked exceptions escape without being wrapped or declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * A meta method for reading all lines
 */
public class dgm$857 extends GeneratedMetaMethod {

    public dgm$857(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Fails with ClassCastException if the receiver is not a Reader.
            return IOGroovyMethods.readLines((Reader) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The coerced array is dropped because only the receiver is passed on.
            coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.readLines((Reader) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so it does no check and cannot fail.
        throw (T) thrown;
    }
}

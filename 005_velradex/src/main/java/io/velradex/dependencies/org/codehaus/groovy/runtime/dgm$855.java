/*
 * Exposes IOGroovyMethods.readLine on a Reader receiver as a no-argument meta method. Each entry
 * point catches any Throwable from the delegate and rethrows it through sneakyThrow, so checked
 * exceptions surface without being wrapped or declared, and the result is passed back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * A meta method that reads a single line from this Reader
 */
public class dgm$855 extends GeneratedMetaMethod {

    public dgm$855(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Fails with ClassCastException if the receiver is not a Reader.
            return IOGroovyMethods.readLine((Reader) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The coerced array is discarded because readLine takes only the receiver.
            coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.readLine((Reader) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so it does no check and t leaves as the same
        // object.
        throw (T) thrown;
    }
}

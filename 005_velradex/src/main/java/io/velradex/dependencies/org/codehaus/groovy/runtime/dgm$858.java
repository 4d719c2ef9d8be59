/*
 * Maps a meta method on an InputStream receiver to IOGroovyMethods.readLines(InputStream, String),
 * with the charset name as argument 0. Both entry points catch any Throwable and rethrow it
 * through sneakyThrow, so checked exceptions from the delegate reach the caller unwrapped and
 * undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that reads all lines from this inputstream with a specified charset
 */
public class dgm$858 extends GeneratedMetaMethod {

    public dgm$858(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // A missing argument 0 gives ArrayIndexOutOfBoundsException, and a non-String one a
            // ClassCastException, both rethrown unchanged.
            return IOGroovyMethods.readLines((InputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // arguments is reassigned so the charset at index 0 is read from the coerced array.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.readLines((InputStream) object, (String) arguments[0]);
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

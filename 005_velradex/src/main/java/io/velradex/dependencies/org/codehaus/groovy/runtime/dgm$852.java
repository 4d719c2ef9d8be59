/*
 * Maps a meta method on an InputStream receiver to IOGroovyMethods.newReader(InputStream, String),
 * taking the charset name from argument 0. Both entry points catch any Throwable from the delegate
 * and rethrow it through sneakyThrow, so a checked exception reaches the caller unwrapped and
 * undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that for a Reader for this InputStream with a specified character set
 */
public class dgm$852 extends GeneratedMetaMethod {

    public dgm$852(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // A missing argument 0 gives ArrayIndexOutOfBoundsException, and a non-String one a
            // ClassCastException, both rethrown as is.
            return IOGroovyMethods.newReader((InputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The reassignment matters: the String cast below reads the coerced array, not the
            // caller's.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.newReader((InputStream) object, (String) arguments[0]);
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

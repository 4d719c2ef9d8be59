/*
 * Maps a meta method on an OutputStream receiver to IOGroovyMethods.newWriter(OutputStream,
 * String), reading the charset name from argument 0. Both entry points wrap the delegate in a
 * catch-all that rethrows through sneakyThrow, so a checked exception passes to the caller without
 * being wrapped or declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * A meta method that for a Writer for this OutputStream with a specified character set
 */
public class dgm$854 extends GeneratedMetaMethod {

    public dgm$854(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // A missing argument 0 or a non-String one fails here, and that exception is rethrown
            // unchanged.
            return IOGroovyMethods.newWriter((OutputStream) object, (String) arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // arguments is reassigned so the String at index 0 comes from the coerced array.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.newWriter((OutputStream) object, (String) arguments[0]);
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

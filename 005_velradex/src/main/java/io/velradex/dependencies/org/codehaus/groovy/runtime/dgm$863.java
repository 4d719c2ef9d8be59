/*
 * Maps a meta method on a Reader receiver to IOGroovyMethods.splitEachLine(Reader, Pattern,
 * Closure), with a java.util.regex.Pattern at argument 0 and the Closure at argument 1. Both entry
 * points route any Throwable from the casts or the delegate through sneakyThrow, so checked
 * exceptions reach the caller unwrapped and undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * A meta method for splitting every line
 */
public class dgm$863 extends GeneratedMetaMethod {

    public dgm$863(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Only a Pattern instance passes the cast at index 0; a String there fails with
            // ClassCastException.
            return IOGroovyMethods.splitEachLine((Reader) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The reassigned array is what the casts below read, so coerced values reach the
            // delegate.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.splitEachLine((Reader) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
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

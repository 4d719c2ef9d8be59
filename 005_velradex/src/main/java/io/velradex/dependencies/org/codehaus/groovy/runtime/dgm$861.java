/*
 * Maps a meta method on an InputStream receiver to IOGroovyMethods.splitEachLine(InputStream,
 * Pattern, Closure), with a compiled java.util.regex.Pattern at argument 0 and the Closure at
 * argument 1. Both entry points catch any Throwable and rethrow it through sneakyThrow, so checked
 * exceptions from the delegate reach the caller undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * Groovy meta method that splits all lines of the content of this inputstream.
 */
public class dgm$861 extends GeneratedMetaMethod {

    public dgm$861(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // A String at argument 0 fails the Pattern cast here, because only a Pattern instance
            // is accepted.
            return IOGroovyMethods.splitEachLine((InputStream) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The reassigned array is what the casts below read, so coerced values reach the
            // delegate.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.splitEachLine((InputStream) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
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

/*
 * Maps a meta method on an InputStream receiver to IOGroovyMethods.splitEachLine(InputStream,
 * String, Closure), taking the String from argument 0 and the Closure from argument 1. For
 * arguments {",", c}, the call becomes splitEachLine(stream, ",", c). Both entry points rethrow
 * any Throwable through sneakyThrow, so checked exceptions pass undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that splits all lines of this inputstream
 */
public class dgm$860 extends GeneratedMetaMethod {

    public dgm$860(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // The argument order must match the delegate's overload; swapping the two entries
            // fails a cast.
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) arguments[0], (Closure) arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // arguments is reassigned so both casts below read the coerced values.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.splitEachLine((InputStream) object, (String) arguments[0], (Closure) arguments[1]);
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

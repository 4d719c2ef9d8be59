/*
 * Maps a meta method on a Reader receiver to IOGroovyMethods.splitEachLine(Reader, String,
 * Closure), taking the String from argument 0 and the Closure from argument 1. For arguments
 * {"\t", c}, the call becomes splitEachLine(reader, "\t", c). Any Throwable is rethrown through
 * sneakyThrow, so checked exceptions pass without being declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * A meta method for splitting all lines
 */
public class dgm$862 extends GeneratedMetaMethod {

    public dgm$862(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Fails with ClassCastException if the receiver is not a Reader or the arguments are
            // in the wrong order.
            return IOGroovyMethods.splitEachLine((Reader) object, (String) arguments[0], (Closure) arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // arguments is reassigned so both casts below read the coerced values.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.splitEachLine((Reader) object, (String) arguments[0], (Closure) arguments[1]);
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

/*
 * Wraps IOGroovyMethods.transformChar as a meta method with a Reader receiver and a Writer and a
 * Closure as its two arguments. Both entry points forward to that call, return null and rethrow
 * any throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;
import java.io.Writer;

/**
 * A meta method that transforms characters from the input reader before writing to the writer.
 */
public class dgm$866 extends GeneratedMetaMethod {

    public dgm$866(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must be the Writer and arguments[1] the Closure; any other order makes
            // a cast throw ClassCastException, which the catch rethrows as is.
            IOGroovyMethods.transformChar((Reader) object, (Writer) arguments[0], (Closure) arguments[1]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // Only this path swaps in the array returned by coerceArgumentsToClasses before the
            // casts read from it.
            arguments = coerceArgumentsToClasses(arguments);
            IOGroovyMethods.transformChar((Reader) object, (Writer) arguments[0], (Closure) arguments[1]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at runtime and the caught throwable escapes
        // unchanged, checked or not.
        throw (T) thrown;
    }
}

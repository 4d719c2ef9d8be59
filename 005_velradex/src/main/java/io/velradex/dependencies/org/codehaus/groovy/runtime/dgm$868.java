/*
 * Wraps IOGroovyMethods.withCloseable as a meta method with a Closeable receiver and one Closure
 * argument. It returns whatever that call returns, and any throwable from it is rethrown
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Closeable;

/**
 * A meta method that performs some action upon a closeable object and ensures
 * it is closed afterwards.
 */
public class dgm$868 extends GeneratedMetaMethod {

    public dgm$868(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Unlike the transform wrappers, the call's result goes back to the caller instead of
            // null.
            return IOGroovyMethods.withCloseable((Closeable) object, (Closure) arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The Closure is read from the coerced array, not from the caller's original one.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.withCloseable((Closeable) object, (Closure) arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so checked exceptions leave without being declared.
        throw (T) thrown;
    }
}

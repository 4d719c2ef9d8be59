/*
 * Exposes IOGroovyMethods.readLines on an InputStream receiver as a no-argument meta method.
 * invoke delegates straight away, doMethodInvoke after coercing arguments it then ignores, and
 * both pass any Throwable from the delegate through sneakyThrow so checked exceptions reach the
 * caller undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that reads all lines from this inputstream
 */
public class dgm$856 extends GeneratedMetaMethod {

    public dgm$856(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Fails with ClassCastException if the receiver is not an InputStream.
            return IOGroovyMethods.readLines((InputStream) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // The coerced array is dropped because readLines here takes only the receiver.
            coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.readLines((InputStream) object);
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

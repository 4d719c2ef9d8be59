/*
 * Runs IOGroovyMethods.setBytes on an OutputStream receiver with the byte array from argument 0,
 * then returns null instead of any value from the call. Both entry points rethrow any Throwable
 * through sneakyThrow, so checked exceptions from the write escape undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * A meta method that sets bytes for an OutputStream
 */
public class dgm$859 extends GeneratedMetaMethod {

    public dgm$859(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // Argument 0 must be a byte[]; any other type fails this cast with ClassCastException.
            IOGroovyMethods.setBytes((OutputStream) object, (byte[]) arguments[0]);
            // The meta method must return an Object, so a completed write is reported as null.
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            arguments = coerceArgumentsToClasses(arguments);
            // Reads the byte array from the coerced array assigned just above.
            IOGroovyMethods.setBytes((OutputStream) object, (byte[]) arguments[0]);
            return null;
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

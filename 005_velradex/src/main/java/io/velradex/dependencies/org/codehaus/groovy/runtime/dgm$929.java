/*
 * Wraps ResourceGroovyMethods.directorySize as a meta method on a File receiver with no arguments.
 * It returns the primitive result boxed, and any throwable from the call is rethrown unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$929 extends GeneratedMetaMethod {
    public dgm$929(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // Only the receiver is read, so the contents of arguments do not matter here. A
            // non-File receiver throws ClassCastException, which the catch rethrows as is.
            return DefaultTypeTransformation.box(ResourceGroovyMethods.directorySize((File) object));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            coerceArgumentsToClasses(argumentArray);
            // Same call as invoke, made after the inherited coercion step.
            return DefaultTypeTransformation.box(ResourceGroovyMethods.directorySize((File) object));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the throwable leaves unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

/*
 * Adapts ResourceGroovyMethods.append(File, InputStream) to GeneratedMetaMethod, returning null
 * from both paths and rethrowing any Throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.InputStream;

public class dgm$918 extends GeneratedMetaMethod {
    public dgm$918(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The receiver and first argument are cast to File and InputStream; a mismatch throws
            // ClassCastException, which the catch below rethrows as is.
            ResourceGroovyMethods.append((File)object, (InputStream)args[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion of the raw arguments happens inside the try, so a failure there is rethrown
            // the same way.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.append((File)object, (InputStream)arguments[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

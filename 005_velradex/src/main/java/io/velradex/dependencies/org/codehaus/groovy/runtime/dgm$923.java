/*
 * Adapts ResourceGroovyMethods.append(File, Writer, String) to GeneratedMetaMethod; the call's
 * result, if any, is dropped, so both paths return null, and failures keep their original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Writer;

public class dgm$923 extends GeneratedMetaMethod {
    public dgm$923(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The Writer comes from args[0] and the String from args[1]; a non-String second
            // argument throws ClassCastException rather than being converted.
            ResourceGroovyMethods.append((File)object, (Writer)args[0], (String)args[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.append((File)object, (Writer)arguments[0], (String)arguments[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows without wrapping, so callers see the same exception object that append raised.
        throw (T)throwable;
    }
}

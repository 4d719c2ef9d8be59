/*
 * Adapts ResourceGroovyMethods.append(File, Writer) to GeneratedMetaMethod; both entry points
 * return null and rethrow any Throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Writer;

public class dgm$920 extends GeneratedMetaMethod {
    public dgm$920(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The File receiver and Writer argument are cast straight from the raw inputs; null
            // passes either cast and is left to append.
            ResourceGroovyMethods.append((File)object, (Writer)args[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            // Here the Writer comes from the coerced array instead; a cast failure is caught and
            // rethrown like any other.
            ResourceGroovyMethods.append((File)object, (Writer)arguments[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

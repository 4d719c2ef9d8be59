/*
 * Adapts ResourceGroovyMethods.append(File, Reader, String) to GeneratedMetaMethod; both paths
 * return null and rethrow any Throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Reader;

public class dgm$922 extends GeneratedMetaMethod {
    public dgm$922(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // args[0] must be a Reader and args[1] a String, or null; a shorter array throws
            // ArrayIndexOutOfBoundsException, which the catch rethrows as is.
            ResourceGroovyMethods.append((File)object, (Reader)args[0], (String)args[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            // After coercion the same positions are read, so coerceArgumentsToClasses must keep
            // argument order.
            ResourceGroovyMethods.append((File)object, (Reader)arguments[0], (String)arguments[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

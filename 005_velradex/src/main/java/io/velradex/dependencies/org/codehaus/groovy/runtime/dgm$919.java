/*
 * Adapts ResourceGroovyMethods.append(File, Reader) to GeneratedMetaMethod; both paths return null
 * and rethrow failures with their original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.Reader;

public class dgm$919 extends GeneratedMetaMethod {
    public dgm$919(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The Reader is args[0]; invoke performs no coercion, so the caller must already
            // supply a Reader or null.
            ResourceGroovyMethods.append((File)object, (Reader)args[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.append((File)object, (Reader)arguments[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because T is inferred at each call site and erased, a checked exception thrown here
        // needs no throws clause on invoke or doMethodInvoke.
        throw (T)throwable;
    }
}

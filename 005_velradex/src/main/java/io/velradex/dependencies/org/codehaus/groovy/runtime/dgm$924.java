/*
 * Adapts ResourceGroovyMethods.append(File, Object, String) to GeneratedMetaMethod; both paths
 * return null and rethrow failures with their original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$924 extends GeneratedMetaMethod {
    public dgm$924(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The first argument goes through uncast, while args[1] must be a String or null, so a
            // Character there throws ClassCastException.
            ResourceGroovyMethods.append((File)object, args[0], (String)args[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion happens inside the try, so its failures are rethrown the same way as the
            // call's.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.append((File)object, arguments[0], (String)arguments[1]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

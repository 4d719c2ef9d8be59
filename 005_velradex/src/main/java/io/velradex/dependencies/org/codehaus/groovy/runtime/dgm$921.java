/*
 * Adapts ResourceGroovyMethods.append(File, Object) to GeneratedMetaMethod, using the form whose
 * second operand is any value; both paths return null and rethrow failures unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$921 extends GeneratedMetaMethod {
    public dgm$921(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // args[0] is not cast, so only the File cast can raise ClassCastException; the value's
            // handling is left entirely to append.
            ResourceGroovyMethods.append((File)object, args[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            // The first coerced element is passed as is.
            ResourceGroovyMethods.append((File)object, arguments[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

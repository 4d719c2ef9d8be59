/*
 * Adapts ResourceGroovyMethods.append(File, byte[]) to GeneratedMetaMethod; the receiver must be a
 * File, any result is dropped so both paths return null, and every Throwable is rethrown with its
 * original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$917 extends GeneratedMetaMethod {
    public dgm$917(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            ResourceGroovyMethods.append((File)object, (byte[])args[0]);
            return null;
        } catch (Throwable t) {
            // A checked exception from append passes through here unwrapped, even though invoke
            // declares none.
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.append((File)object, (byte[])arguments[0]);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because the cast is erased, it raises no ClassCastException; the throwable itself is
        // thrown.
        throw (T)throwable;
    }
}

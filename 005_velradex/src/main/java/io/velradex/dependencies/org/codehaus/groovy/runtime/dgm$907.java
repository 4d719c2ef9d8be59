/*
 * Routes ProcessGroovyMethods.leftShift(Process, byte[]) through the GeneratedMetaMethod entry
 * points and returns its result as given; any Throwable, checked ones included, is rethrown
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$907 extends GeneratedMetaMethod {
    public dgm$907(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.leftShift((Process)object, (byte[])args[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Only this path coerces the raw arguments before the byte[] cast; invoke casts args
            // directly.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.leftShift((Process)object, (byte[])arguments[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The erased cast to T lets any throwable, checked or not, escape undeclared; returning
     * RuntimeException lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

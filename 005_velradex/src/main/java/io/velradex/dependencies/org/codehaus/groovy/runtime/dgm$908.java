/*
 * Routes ProcessGroovyMethods.leftShift(Process, Object) through GeneratedMetaMethod, using the
 * form whose second operand accepts any value.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$908 extends GeneratedMetaMethod {
    public dgm$908(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // args[0] is passed uncast, so any value, null included, reaches the helper; only the
            // receiver cast can fail here, and its ClassCastException is rethrown as is.
            return ProcessGroovyMethods.leftShift((Process)object, args[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            // If the coerced array is empty, this index throws ArrayIndexOutOfBoundsException,
            // which is also rethrown unchanged.
            return ProcessGroovyMethods.leftShift((Process)object, arguments[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

/*
 * Adapts ProcessGroovyMethods.or, which takes two Process objects, to the receiver-plus-arguments
 * form of GeneratedMetaMethod; the receiver is the left operand and the first argument is the
 * right.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$909 extends GeneratedMetaMethod {
    public dgm$909(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Both values must be Process instances or null, or the casts throw
            // ClassCastException, which the catch passes on unwrapped.
            return ProcessGroovyMethods.or((Process)object, (Process)args[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.or((Process)object, (Process)arguments[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Inferring T at the call site lets checked exceptions from or leave invoke without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

/*
 * Adapts ProcessGroovyMethods.pipeTo(Process, Process) to GeneratedMetaMethod and hands back
 * whatever pipeTo returns; the receiver is the first process and args[0] is the second.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$910 extends GeneratedMetaMethod {
    public dgm$910(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.pipeTo((Process)object, (Process)args[0]);
        } catch (Throwable t) {
            // Whatever pipeTo throws, including checked exceptions and cast failures, leaves
            // through sneakyThrow with its original type.
            throw sneakyThrow(t);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Arguments are coerced first; invoke skips this and casts the raw array.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.pipeTo((Process)object, (Process)arguments[0]);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}

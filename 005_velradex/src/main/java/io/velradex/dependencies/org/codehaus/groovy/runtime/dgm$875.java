/*
 * Exposes withPrintWriter on a Writer receiver with one Closure argument, returning whatever the
 * delegate returns. Every Throwable caught in either entry point is rethrown through sneakyThrow,
 * so callers see the original exception rather than a wrapper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Writer;

public class dgm$875 extends GeneratedMetaMethod {

    public dgm$875(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The Writer cast selects this overload; a non-Writer target throws
            // ClassCastException, which the catch forwards as is.
            return IOGroovyMethods.withPrintWriter((Writer) target, (Closure) args[0]);
        } catch (Throwable e) {
            // The throw here only satisfies flow analysis, because sneakyThrow raises the
            // exception itself.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion happens inside the try, so its exceptions go through the same rethrow path.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withPrintWriter((java.io.Writer) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast to T lets a checked exception propagate without being declared.
        throw (T) t;
    }

}

/*
 * Exposes withWriter on an OutputStream receiver with one Closure argument. Both entry points
 * return the delegate's result and route any caught Throwable through sneakyThrow, so checked
 * exceptions from writing keep their type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$881 extends GeneratedMetaMethod {

    public dgm$881(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // This is the two-argument overload; the variant that also takes a String reads the
            // Closure from index 1 instead.
            return IOGroovyMethods.withWriter((OutputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // The throw keyword is needed only for flow analysis; sneakyThrow raises e itself.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion happens inside the try, before element 0 is cast to Closure.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withWriter((java.io.OutputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is erased, so nothing is checked and the original exception is rethrown.
        throw (T) t;
    }

}

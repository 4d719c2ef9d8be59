/*
 * Exposes withPrintWriter on an OutputStream receiver with one Closure argument. The receiver and
 * element 0 are cast and passed to IOGroovyMethods.withPrintWriter, and any Throwable from that
 * path is rethrown through sneakyThrow with its original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$874 extends GeneratedMetaMethod {

    public dgm$874(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // This overload is chosen by the OutputStream cast; Writer receivers are handled by a
            // separate overload of the same name.
            return IOGroovyMethods.withPrintWriter((OutputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // Placing throw before the call makes the catch block end in a throw for the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The array from coerceArgumentsToClasses replaces the caller's array before element 0
            // is cast to Closure.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withPrintWriter((java.io.OutputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Since T is erased, the cast does nothing at run time and checked exceptions pass through
        // undeclared.
        throw (T) t;
    }

}

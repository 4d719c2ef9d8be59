/*
 * Binds withReader to an InputStream receiver with a single Closure argument. Both entry points
 * return the delegate's result and route every caught Throwable through sneakyThrow, so checked
 * exceptions from reading reach the caller without being wrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$876 extends GeneratedMetaMethod {

    public dgm$876(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The InputStream cast picks this overload over the Reader one; there is no charset
            // argument here, unlike the three-argument variant.
            return IOGroovyMethods.withReader((InputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // sneakyThrow never returns, and the throw keyword lets the compiler treat this as a
            // terminating statement.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The argument array is replaced by its coerced form before the Closure cast reads
            // element 0.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withReader((java.io.InputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast is erased, so the exception object is rethrown as is.
        throw (T) t;
    }

}

/*
 * Exposes the three-argument withReader on an InputStream receiver. Element 0 is cast to String
 * and element 1 to Closure, and the delegate's result is returned, while any Throwable is rethrown
 * unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$878 extends GeneratedMetaMethod {

    public dgm$878(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Arguments are strictly positional: an array holding only a Closure fails here at
            // index 1, or at the String cast, and is rethrown as is.
            return IOGroovyMethods.withReader((InputStream) target, (String) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            // sneakyThrow raises e itself; the throw keyword only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Both elements are read from the coerced array, not from the one passed in.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withReader((java.io.InputStream) object, (java.lang.String) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased generic cast means a checked exception is thrown without being declared or
        // wrapped.
        throw (T) t;
    }

}

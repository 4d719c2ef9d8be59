/*
 * Exposes write on a Writer receiver with one Writable argument. The delegate is called as a
 * statement, so callers of either entry point always get null back, and any Throwable is rethrown
 * through sneakyThrow unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Writable;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Writer;

public class dgm$884 extends GeneratedMetaMethod {

    public dgm$884(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Any value this call produces is not used; the result of the meta-method comes only
            // from the next line.
            IOGroovyMethods.write((Writer) target, (Writable) args[0]);
            // null is reached only when the write finishes without throwing.
            return null;
        } catch (Throwable e) {
            // The throw keyword makes the catch terminate for the compiler; sneakyThrow raises e
            // itself.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion runs before the Writable cast and inside the try, so its failures are
            // rethrown too.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.write((java.io.Writer) object, (Writable) argumentArray[0]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast lets checked write failures escape without being declared.
        throw (T) t;
    }

}

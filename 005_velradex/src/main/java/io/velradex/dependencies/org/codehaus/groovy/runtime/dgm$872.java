/*
 * Binds the ClassLoader-taking withObjectInputStream to an InputStream receiver. Element 0 is cast
 * to ClassLoader and element 1 to Closure, and any Throwable from the casts or the delegate passes
 * through sneakyThrow without being wrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$872 extends GeneratedMetaMethod {

    public dgm$872(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Arguments are positional, so an array of length one, or arguments in the wrong
            // order, throws here and is rethrown unchanged.
            return IOGroovyMethods.withObjectInputStream((InputStream) target, (ClassLoader) args[0], (Closure) args[1]);
        } catch (Throwable e) {
            // The throw keyword only satisfies the compiler's flow check; sneakyThrow raises e
            // itself.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The coerced array replaces the local reference before either element is cast.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withObjectInputStream((java.io.InputStream) object, (java.lang.ClassLoader) argumentArray[0], (Closure) argumentArray[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Because T is erased, this cast performs no check, so a checked exception escapes even
        // though neither entry point declares it.
        throw (T) t;
    }

}

/*
 * Binds withWriter to a Writer receiver with one Closure argument and returns the delegate's
 * result. Any Throwable from either entry point, including cast failures, is rethrown through
 * sneakyThrow with its original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Writer;

public class dgm$882 extends GeneratedMetaMethod {

    public dgm$882(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The Writer cast selects this overload; an OutputStream target fails with
            // ClassCastException, which the catch forwards as is.
            return IOGroovyMethods.withWriter((Writer) target, (Closure) args[0]);
        } catch (Throwable e) {
            // This throw only marks the catch as terminating for the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The coerced array replaces the local reference, so the Closure cast reads the
            // coerced element.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withWriter((java.io.Writer) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast unchecked at run time, so checked exceptions pass through
        // undeclared.
        throw (T) t;
    }

}

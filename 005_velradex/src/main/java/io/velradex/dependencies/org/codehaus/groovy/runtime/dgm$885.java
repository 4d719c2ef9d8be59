/*
 * Exposes writeLine on a BufferedWriter receiver with one String argument. The delegate runs as a
 * statement and both entry points return null, while every Throwable is rethrown through
 * sneakyThrow with its original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.BufferedWriter;

public class dgm$885 extends GeneratedMetaMethod {

    public dgm$885(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // The receiver must be a BufferedWriter specifically; a plain Writer fails here with
            // ClassCastException, which the catch forwards as is.
            IOGroovyMethods.writeLine((BufferedWriter) target, (String) args[0]);
            // Callers always receive null when no exception is thrown, whatever writeLine itself
            // does.
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion precedes the String cast, so element 0 is read from the coerced array.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            IOGroovyMethods.writeLine((java.io.BufferedWriter) object, (java.lang.String) argumentArray[0]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is erased, so the cast checks nothing and checked exceptions pass through undeclared.
        throw (T) t;
    }

}

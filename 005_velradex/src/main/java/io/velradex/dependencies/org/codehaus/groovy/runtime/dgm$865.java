/*
 * Maps a meta method on an InputStream receiver to IOGroovyMethods.splitEachLine(InputStream,
 * Pattern, String, Closure), reading the Pattern from argument 0, the String from argument 1 and
 * the Closure from argument 2. For arguments {p, s, c}, the call becomes splitEachLine(stream, p,
 * s, c). Any Throwable is rethrown through sneakyThrow, so checked exceptions pass undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that splits all lines of this inputstream by a pattern with a specified character set
 */
public class dgm$865 extends GeneratedMetaMethod {

    public dgm$865(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        try {
            // An array with fewer than three entries fails with ArrayIndexOutOfBoundsException,
            // and a String in place of the Pattern fails the cast.
            return IOGroovyMethods.splitEachLine((InputStream) object, (java.util.regex.Pattern) arguments[0], (String) arguments[1], (Closure) arguments[2]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        try {
            // arguments is reassigned so all three casts below read the coerced values.
            arguments = coerceArgumentsToClasses(arguments);
            return IOGroovyMethods.splitEachLine((InputStream) object, (java.util.regex.Pattern) arguments[0], (String) arguments[1], (Closure) arguments[2]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so it does no check and cannot fail.
        throw (T) thrown;
    }
}

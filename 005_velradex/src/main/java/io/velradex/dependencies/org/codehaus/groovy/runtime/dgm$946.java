/*
 * Makes eachLine on a File with a String and a Closure callable as a meta method. The receiver and
 * both arguments are passed by cast to ResourceGroovyMethods.eachLine, and its result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$946 extends GeneratedMetaMethod {

    public dgm$946(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // If args[0] is not a String, the cast throws ClassCastException, which the catch
            // rethrows unwrapped, as it does any failure while reading.
            Object result = ResourceGroovyMethods.eachLine((File) object, (String) args[0], (Closure) args[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion happens first, so a value the superclass can convert still reaches the
            // String and Closure casts in the right type.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((File) object, (String) argsToCoerce[0], (Closure) argsToCoerce[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Makes eachLine on a File with a String, an int and a Closure callable as a meta method. The
 * receiver is cast to File, args[0] to String, args[1] is unboxed with
 * DefaultTypeTransformation.intUnbox, and args[2] is cast to Closure. The result of
 * ResourceGroovyMethods.eachLine is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$949 extends GeneratedMetaMethod {

    /**
     * Passes name, declaring class, cached class and argument types up unchanged; this class adds
     * no fields.
     */
    public dgm$949(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Three arguments are read by fixed position. An array shorter than three throws
            // ArrayIndexOutOfBoundsException, which the catch rethrows unwrapped.
            Object result = ResourceGroovyMethods.eachLine((File) object, (String) args[0], DefaultTypeTransformation.intUnbox(args[1]), (Closure) args[2]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion runs before the String cast, the int unboxing and the Closure cast, so all
            // three see converted values.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((File) object, (String) argsToCoerce[0], DefaultTypeTransformation.intUnbox(argsToCoerce[1]), (Closure) argsToCoerce[2]);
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

/*
 * Makes eachLine on a URL with a String, an int and a Closure callable as a meta method. The
 * receiver is cast to URL, the String and Closure are cast from positions 0 and 2, and position 1
 * is unboxed with DefaultTypeTransformation.intUnbox. The result of ResourceGroovyMethods.eachLine
 * is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.net.URL;

public class dgm$950 extends GeneratedMetaMethod {

    public dgm$950(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // Positions are fixed: String at 0, int at 1, Closure at 2. Any mismatch throws, and
            // the throwable is rethrown without wrapping.
            Object result = ResourceGroovyMethods.eachLine((URL) object, (String) args[0], DefaultTypeTransformation.intUnbox(args[1]), (Closure) args[2]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // The three conversions act on the coerced array, not on args, so convertible values
            // succeed here where invoke would fail.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((URL) object, (String) argsToCoerce[0], DefaultTypeTransformation.intUnbox(argsToCoerce[1]), (Closure) argsToCoerce[2]);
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

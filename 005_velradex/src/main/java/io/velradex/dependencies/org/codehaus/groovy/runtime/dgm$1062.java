/*
 * Exposes the eachLine variant that takes an int and a Closure for a CharSequence receiver. It
 * unboxes the first argument and lets any throwable from the call escape unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1062 extends GeneratedMetaMethod {

    public dgm$1062(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The int comes from intUnbox on args[0] and the closure from args[1]. An array with
            // fewer than two elements throws ArrayIndexOutOfBoundsException, which the catch
            // rethrows as is.
            return StringGroovyMethods.eachLine((CharSequence)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.eachLine((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Closure) argumentArray[1]);
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The catch takes any Throwable, so Errors also pass through this helper, and it never
        // returns normally.
        throw (T) t;
    }
}

/*
 * Exposes StringGroovyMethods.eachLine with a single Closure for a CharSequence receiver. Both
 * entry points let any throwable, checked ones included, reach the caller unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1061 extends GeneratedMetaMethod {

    public dgm$1061(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return StringGroovyMethods.eachLine((CharSequence)object, (Closure) args[0]);
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
        // Coercion sits inside the try, so a failure it raises is rethrown the same way as one
        // from eachLine.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.eachLine((CharSequence)object, (Closure) argumentArray[0]);
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Callers infer T as RuntimeException and the cast is erased, so the original object is
        // thrown unwrapped.
        throw (T) t;
    }
}

/*
 * Exposes IOGroovyMethods.eachByte for an InputStream receiver and a Closure as a meta method.
 * Nothing from the call is returned: both methods return null. Anything thrown, checked or not, is
 * rethrown unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$817 extends GeneratedMetaMethod {
    public dgm$817(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachByte((InputStream)object, (Closure)args[0]);
                return null;
        } catch (Throwable e) {
            // The try also covers the casts, so a ClassCastException is rethrown the same way as
            // an exception from eachByte.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachByte((InputStream)object, (Closure)arguments[0]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts rethrowing a
     * checked exception without a throws clause. The cast is erased and does nothing at run time,
     * so the original Throwable propagates and the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

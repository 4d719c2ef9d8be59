/*
 * Exposes IOGroovyMethods.eachLine for a Reader receiver and a Closure as a meta method, returning
 * its result. Both methods catch every Throwable and rethrow the same object through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$820 extends GeneratedMetaMethod {
    public dgm$820(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // An InputStream receiver fails this cast; only Reader instances are
                            // accepted here, and the resulting ClassCastException is rethrown by
                            // the catch.
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((Reader)object, (Closure)args[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((Reader)object, (Closure)arguments[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The erased cast to T is a no-op at run time, so the caught Throwable escapes unchanged
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

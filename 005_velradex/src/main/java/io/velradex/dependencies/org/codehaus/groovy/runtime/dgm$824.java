/*
 * Exposes the IOGroovyMethods.eachLine overload that takes a String, an int and a Closure, for an
 * InputStream receiver, as a meta method. Its result is returned. Any Throwable, checked or
 * unchecked, leaves through sneakyThrow as the original object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$824 extends GeneratedMetaMethod {
    public dgm$824(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // Arguments are read by position: the String at 0, the int unboxed by
                            // intUnbox at 1, and the Closure at 2. Fewer than three elements makes
                            // indexing throw ArrayIndexOutOfBoundsException, which the catch
                            // rethrows.
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, (String)args[0], DefaultTypeTransformation.intUnbox(args[1]), (Closure)args[2]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, (String)arguments[0], DefaultTypeTransformation.intUnbox(arguments[1]), (Closure)arguments[2]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is unchecked and erased, so no wrapping occurs.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

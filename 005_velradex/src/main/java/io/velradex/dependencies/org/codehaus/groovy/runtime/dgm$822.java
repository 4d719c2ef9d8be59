/*
 * Exposes the IOGroovyMethods.eachLine overload that takes a String and a Closure, for an
 * InputStream receiver, as a meta method. It returns the result and rethrows any Throwable
 * unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$822 extends GeneratedMetaMethod {
    public dgm$822(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // Argument 0 is cast to String and argument 1 to Closure. A null
                            // String passes the cast, because casting null never fails in Java.
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, (String)args[0], (Closure)args[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, (String)arguments[0], (Closure)arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The generic unchecked cast lets a checked exception pass out of methods that declare none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

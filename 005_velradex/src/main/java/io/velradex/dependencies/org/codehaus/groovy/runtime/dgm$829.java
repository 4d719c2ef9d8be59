/*
 * Bridges a Groovy method call on an InputStream to the IOGroovyMethods.filterLine variant that
 * takes a Writer and a Closure, read from argument positions 0 and 1. The caller always receives
 * null, and any Throwable, checked or not, is rethrown as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.Writer;

public class dgm$829 extends GeneratedMetaMethod {
    public dgm$829(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (Writer)args[0], (Closure)args[1]);
                // invoke must return an Object, so null stands for the call's outcome whatever the
                // helper yields.
                return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            // Coercion runs inside the try, so its failures are rethrown the same way as the
            // helper's.
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (Writer)arguments[0], (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

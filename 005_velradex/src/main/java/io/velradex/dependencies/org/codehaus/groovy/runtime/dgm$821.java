/*
 * Exposes the IOGroovyMethods.eachLine overload that takes an int and a Closure, for an
 * InputStream receiver, as a meta method. The result of eachLine is returned. Any Throwable from
 * the casts, intUnbox or eachLine is rethrown through sneakyThrow without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$821 extends GeneratedMetaMethod {
    public dgm$821(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // Argument 0 is unboxed to int by intUnbox and argument 1 is cast to
                            // Closure, so callers must supply them in that order.
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure)args[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((InputStream)object, DefaultTypeTransformation.intUnbox(arguments[0]), (Closure)arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Compiles as throwing RuntimeException at the call site, yet rethrows whatever Throwable it
     * is given, checked or not. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

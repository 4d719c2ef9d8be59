/*
 * Exposes the IOGroovyMethods.eachLine overload that takes an int and a Closure, for a Reader
 * receiver, as a meta method. The result of eachLine is returned, and every Throwable caught is
 * rethrown as the same object through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.Reader;

public class dgm$823 extends GeneratedMetaMethod {
    public dgm$823(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // intUnbox converts the boxed argument 0 to int, and the Closure comes
                            // from index 1. A two-element argument array is therefore needed, or
                            // indexing throws, and the catch rethrows that as well.
                            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((Reader)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure)args[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachLine((Reader)object, DefaultTypeTransformation.intUnbox(arguments[0]), (Closure)arguments[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Throws t itself. The RuntimeException return type exists only so the call can appear after
     * throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

/*
 * Exposes the IOGroovyMethods.eachByte overload that takes an int and a Closure, for an
 * InputStream receiver, as a meta method. Both methods return null. Any Throwable from the casts,
 * the unboxing or eachByte is rethrown as-is through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.InputStream;

public class dgm$818 extends GeneratedMetaMethod {
    public dgm$818(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // intUnbox converts argument 0 to the primitive int this overload
                            // needs, and the Closure is read from index 1. An array shorter than
                            // two elements makes indexing throw, and the catch rethrows that too.
                            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachByte((InputStream)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure)args[1]);
                return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachByte((InputStream)object, DefaultTypeTransformation.intUnbox(arguments[0]), (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast to T is erased, so the same Throwable object is thrown. Declaring a
     * RuntimeException return lets callers write throw sneakyThrow(e), so the compiler sees that
     * path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

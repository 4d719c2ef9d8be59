/*
 * Exposes IOGroovyMethods.eachObject for an ObjectInputStream receiver and a Closure as a meta
 * method. Both methods return null once eachObject completes. Any Throwable that it or the casts
 * raise is rethrown unchanged by sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.ObjectInputStream;

public class dgm$825 extends GeneratedMetaMethod {
    public dgm$825(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // A plain InputStream receiver fails here, because the cast requires
                            // an ObjectInputStream.
                            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachObject((ObjectInputStream)object, (Closure)args[0]);
                return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.eachObject((ObjectInputStream)object, (Closure)arguments[0]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Inferring T as RuntimeException at the call site lets checked exceptions from eachObject
     * escape without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

/*
 * Wraps DefaultGroovyMethods.leftShift for a BlockingQueue receiver and one value, passing any
 * Throwable from the call straight on to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.concurrent.BlockingQueue;

public class dgm$391 extends GeneratedMetaMethod {

    public dgm$391(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Everything is caught so that a checked exception from the call can leave a method that
        // declares none.
        try {
            return DefaultGroovyMethods.leftShift((BlockingQueue)object, (Object) args[0]);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        try {
            // Coercion sits inside the try block, so a failure during conversion is rethrown the
            // same way.
            args = coerceArgumentsToClasses(args);
            return DefaultGroovyMethods.leftShift((BlockingQueue)object, (Object) args[0]);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * The caller infers T as RuntimeException, so this unchecked cast throws the original
     * Throwable unwrapped; it never returns, and the throw at each call site only satisfies flow
     * analysis.
     */
    private static<T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {throw (T)t;}

}

/*
 * Runs ProcessGroovyMethods.execute with a String receiver and no further arguments, returning its
 * result. Checked exceptions from that call pass through sneakyThrow and reach the caller as the
 * same object, neither wrapped nor declared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$895 extends GeneratedMetaMethod {
    public dgm$895(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is used; a non-String receiver throws ClassCastException inside the try
     * and is rethrown as is.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((String) object);
        } catch (Throwable e) {
            // Throwing the call's result satisfies the compiler's flow check, although sneakyThrow
            // always throws first.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion sits inside the try, so its exceptions are rethrown unchanged too.
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((String) object
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the type variable is erased, so the Throwable leaves with its real
        // type.
        throw (T) thrown;
    }
}

/*
 * Runs ProcessGroovyMethods.execute with a List receiver as the command and returns its result.
 * Both entry points catch every Throwable and rethrow it unchanged through sneakyThrow, so checked
 * exceptions escape methods that do not declare them.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$896 extends GeneratedMetaMethod {
    public dgm$896(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the List receiver is passed on; args are ignored on this path.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((List) object);
        } catch (Throwable e) {
            // sneakyThrow always throws, so the throw before it is never reached at run time and
            // only ends the branch for the compiler.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Keeping coercion inside the try gives it the same rethrow handling as the execute call.
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((List) object
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, this cast performs no check and the original exception is thrown
        // untouched.
        throw (T) thrown;
    }
}

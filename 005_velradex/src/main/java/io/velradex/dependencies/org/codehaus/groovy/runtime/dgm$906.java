/*
 * Returns ProcessGroovyMethods.getText for a Process receiver and takes no arguments. Because
 * getText can raise checked exceptions, both entry points catch every Throwable and rethrow it
 * unchanged through sneakyThrow, so callers see the original type without a throws clause.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$906 extends GeneratedMetaMethod {
    public dgm$906(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is used; args are ignored.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.getText((Process) object
            );
        } catch (Throwable e) {
            // sneakyThrow always throws, so this branch ends with the original exception, not a
            // wrapper.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The try also covers coercion, so a failure there takes the same rethrow path.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.getText((Process) object
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast cannot fail, so the Throwable leaves exactly as caught.
        throw (T) thrown;
    }
}

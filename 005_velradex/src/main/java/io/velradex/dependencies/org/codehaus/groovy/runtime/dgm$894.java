/*
 * Runs ProcessGroovyMethods.execute with a String[] receiver as the whole command and no further
 * arguments. Any Throwable it raises, checked or not, is rethrown unchanged through sneakyThrow,
 * so callers see the original exception, not a wrapper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$894 extends GeneratedMetaMethod {
    public dgm$894(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver array is the only input; args are not read.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((String[]) object);
        } catch (Throwable e) {
            // The leading throw tells the compiler this branch ends; sneakyThrow never returns
            // normally, so the original Throwable propagates.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The try also covers coercion, so its failures take the same rethrow path.
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((String[]) object
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so it cannot fail; T is inferred as
        // RuntimeException at the call sites, which is why no throws clause is needed there.
        throw (T) thrown;
    }
}

/*
 * Runs ProcessGroovyMethods.execute(List, List, File): the List receiver is the command, args[0] a
 * second List and args[1] a File. The result is returned directly, and any Throwable, checked or
 * not, is rethrown unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.util.List;

public class dgm$902 extends GeneratedMetaMethod {
    public dgm$902(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Argument order is fixed: the List first, then the File; swapping them throws
     * ClassCastException, which is then rethrown.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((List) object
,
   (List) args[0]
,
   (File) args[1]
            );
        } catch (Throwable e) {
            // Rethrows the same object, so callers can still catch the checked exception by its
            // own type.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion runs inside the try, ahead of the casts.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((List) object
,
   (List) argumentArray[0]
,
   (File) argumentArray[1]
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does no run-time check.
        throw (T) thrown;
    }
}

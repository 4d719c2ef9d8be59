/*
 * Runs ProcessGroovyMethods.execute(String[], List, File): the receiver is the command array,
 * args[0] a List and args[1] a File, in that order. The result is returned directly, and any
 * failure, including a checked exception, reaches the caller unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.util.List;

public class dgm$898 extends GeneratedMetaMethod {
    public dgm$898(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Argument positions are fixed: the List must be first and the File second, or a
     * ClassCastException is raised and rethrown.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((String[]) object
,
   (List) args[0]
,
   (File) args[1]
            );
        } catch (Throwable e) {
            // Rethrows the caught object itself, so its type and stack trace are kept.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Conversion happens before the casts and inside the try, so a coercion failure
            // propagates the same way.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((String[]) object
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
        // T is erased, so the cast does no check and the original Throwable escapes as is.
        throw (T) thrown;
    }
}

/*
 * Runs ProcessGroovyMethods.execute(String[], String[], File): the receiver is the command array,
 * args[0] a second String[] and args[1] a File, which in Groovy's execute signature are the
 * environment entries and working directory. The Process it returns is passed back, and any
 * Throwable is rethrown unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$897 extends GeneratedMetaMethod {
    public dgm$897(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both extra arguments are required; a shorter array throws ArrayIndexOutOfBoundsException,
     * which is caught and rethrown as is.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((String[]) object
,
   (String[]) args[0]
,
   (File) args[1]
            );
        } catch (Throwable e) {
            // The original exception is rethrown, not wrapped, so callers can catch its real type.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion runs inside the try before the three casts read the array.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((String[]) object
,
   (String[]) argumentArray[0]
,
   (File) argumentArray[1]
            );
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast cannot fail, so the Throwable is thrown with its original type.
        throw (T) thrown;
    }
}

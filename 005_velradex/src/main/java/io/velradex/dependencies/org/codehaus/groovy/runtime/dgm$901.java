/*
 * Runs ProcessGroovyMethods.execute(List, String[], File): the List receiver is the command,
 * args[0] a String[] and args[1] a File. The result goes back to the caller, and every Throwable
 * from the casts or the call is rethrown unchanged through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.util.List;

public class dgm$901 extends GeneratedMetaMethod {
    public dgm$901(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Without coercion, each argument must already match its cast type or be null.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ProcessGroovyMethods.execute((List) object
,
   (String[]) args[0]
,
   (File) args[1]
            );
        } catch (Throwable e) {
            // Control never passes this line normally, because sneakyThrow throws the caught
            // exception itself.
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion is placed inside the try, so a failure there is rethrown unchanged.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ProcessGroovyMethods.execute((List) object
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
        // The cast is erased and unchecked, so the exception passes through with its real type.
        throw (T) thrown;
    }
}

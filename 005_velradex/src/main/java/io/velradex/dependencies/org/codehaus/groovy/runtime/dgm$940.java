/*
 * Wraps the ResourceGroovyMethods.eachFileMatch overload taking a File receiver, a FileType, a
 * filter of any type and a Closure. Both entry points return null and rethrow any throwable
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.io.FileType;
import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$940 extends GeneratedMetaMethod {
    public dgm$940(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // The order is fixed: arguments[0] a FileType, arguments[1] the filter, passed uncast,
            // and arguments[2] a Closure; a mismatch throws ClassCastException, rethrown below.
            ResourceGroovyMethods.eachFileMatch((File)object, (FileType)arguments[0], arguments[1], (Closure)arguments[2]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            // All three values are read from the coerced array.
            ResourceGroovyMethods.eachFileMatch((File)object, (FileType)argumentArray[0], argumentArray[1], (Closure)argumentArray[2]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so checked exceptions escape without being declared.
        throw (T) thrown;
    }
}

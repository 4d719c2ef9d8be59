/*
 * Wraps the ResourceGroovyMethods.eachFile overload that takes a File receiver, a FileType and a
 * Closure, in that order. Both entry points return null and rethrow any throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.io.FileType;
import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$938 extends GeneratedMetaMethod {
    public dgm$938(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] must be a FileType and arguments[1] a Closure. If they are swapped, the
            // first cast throws ClassCastException, which the catch rethrows.
            ResourceGroovyMethods.eachFile((File)object, (FileType) arguments[0], (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            // Both casts read the coerced array that replaces the caller's one.
            ResourceGroovyMethods.eachFile((File)object, (FileType)argumentArray[0], (Closure)argumentArray[1]);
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

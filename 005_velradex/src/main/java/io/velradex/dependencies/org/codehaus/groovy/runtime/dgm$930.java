/*
 * Wraps ResourceGroovyMethods.eachByte as a meta method with a File receiver and one Closure
 * argument. Both entry points return null and rethrow any throwable from the call unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$930 extends GeneratedMetaMethod {
    public dgm$930(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // Only arguments[0] is read, and it must be a Closure.
            ResourceGroovyMethods.eachByte((File)object, (Closure)arguments[0]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The coerced array replaces the caller's one before the Closure is cast out of it.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            ResourceGroovyMethods.eachByte((File)object, (Closure)argumentArray[0]);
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

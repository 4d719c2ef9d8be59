/*
 * Wraps ResourceGroovyMethods.eachDirMatch as a meta method with a File receiver, a filter of any
 * type and a Closure. Both entry points return null and rethrow any throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$935 extends GeneratedMetaMethod {
    public dgm$935(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // arguments[0] is passed without a cast, so any object reaches eachDirMatch as the
            // filter; only arguments[1] must be a Closure.
            ResourceGroovyMethods.eachDirMatch((File)object, arguments[0], (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            // The filter and the Closure both come from the coerced array.
            ResourceGroovyMethods.eachDirMatch((File)object, argumentArray[0], (Closure)argumentArray[1]);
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

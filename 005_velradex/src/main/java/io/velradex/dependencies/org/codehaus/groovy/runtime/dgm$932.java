/*
 * Wraps the ResourceGroovyMethods.eachByte overload that takes a File receiver, an int and a
 * Closure. Both entry points return null and rethrow any throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$932 extends GeneratedMetaMethod {
    public dgm$932(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // intUnbox turns arguments[0] into a primitive int, so an Integer 8 arrives as 8.
            // arguments[1] must be the Closure.
            ResourceGroovyMethods.eachByte((File)object, DefaultTypeTransformation.intUnbox(arguments[0]), (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            // Coercion has already run, so intUnbox and the cast both read the returned array.
            ResourceGroovyMethods.eachByte((File)object, DefaultTypeTransformation.intUnbox(argumentArray[0]), (Closure)argumentArray[1]);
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

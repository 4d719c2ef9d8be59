/*
 * Wraps Groovy's ResourceGroovyMethods.eachLine as a meta method. The receiver is a File and the
 * argument is a Closure, which is called once for each line of the file. Unlike the file-walking
 * wrappers, it returns the value that eachLine returns: the result of the closure's last call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$943 extends GeneratedMetaMethod {
    public dgm$943(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        try {
            // The result of eachLine is passed back as is, so the caller gets the closure's last
            // return value.
            return ResourceGroovyMethods.eachLine((File)object, (Closure)arguments[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Arguments are converted to the parameter classes before the Closure cast.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.eachLine((File)object, (Closure)argumentArray[0]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Makes eachLine on a File with an int and a Closure callable as a meta method. Both entry points
 * cast the receiver to File and unbox the first argument with DefaultTypeTransformation.intUnbox.
 * They return what ResourceGroovyMethods.eachLine gives back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$945 extends GeneratedMetaMethod {

    /**
     * Hands all four descriptors to GeneratedMetaMethod and keeps no state of its own.
     */
    public dgm$945(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // intUnbox turns the boxed first argument into the int this overload needs. args[1]
            // must already be a Closure, because invoke does no coercion.
            Object result = ResourceGroovyMethods.eachLine((File) object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // Coercion runs before the unboxing and the casts, so both act on the coerced values.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((File) object, DefaultTypeTransformation.intUnbox(argsToCoerce[0]), (Closure) argsToCoerce[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

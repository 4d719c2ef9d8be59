/*
 * Makes eachLine on a URL with an int and a Closure callable as a meta method. The receiver is
 * cast to URL, the first argument is unboxed with DefaultTypeTransformation.intUnbox, and the
 * second is cast to Closure. The result of ResourceGroovyMethods.eachLine goes back to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.net.URL;

public class dgm$947 extends GeneratedMetaMethod {

    public dgm$947(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // The argument order is fixed: the int comes from args[0] and the Closure from
            // args[1]. Swapping them fails at the unbox or the cast.
            Object result = ResourceGroovyMethods.eachLine((URL) object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            // The coerced copy, not args, feeds the unbox and the cast. So a convertible argument
            // passes here that invoke would reject.
            Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
            Object result = ResourceGroovyMethods.eachLine((URL) object, DefaultTypeTransformation.intUnbox(argsToCoerce[0]), (Closure) argsToCoerce[1]);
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

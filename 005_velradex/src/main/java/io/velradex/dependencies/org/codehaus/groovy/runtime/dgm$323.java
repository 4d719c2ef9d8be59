/*
 * Binds DefaultGroovyMethods.identity, passing the receiver uncast together with one Closure and
 * returning the library's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$323 extends GeneratedMetaMethod {
    public dgm$323(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Any receiver type is accepted; args must hold a first element that is a Closure or null.
        return DefaultGroovyMethods.identity(object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.identity(object, (Closure)argsArray[0]);
    }
}

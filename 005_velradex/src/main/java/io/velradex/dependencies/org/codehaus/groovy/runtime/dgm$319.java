/*
 * Binds DefaultGroovyMethods.hasProperty, taking any receiver uncast and one String property name,
 * and returns the library's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$319 extends GeneratedMetaMethod {
    public dgm$319(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver is never cast, so any object type is accepted; only args[0] must be a
        // String or null.
        return DefaultGroovyMethods.hasProperty(object, (String)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.hasProperty(object, (String)argsArray[0]);
    }
}

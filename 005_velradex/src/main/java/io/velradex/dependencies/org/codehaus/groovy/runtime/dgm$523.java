/*
 * Dispatches respondsTo with just a method name on a receiver of any type. The result of
 * DefaultGroovyMethods.respondsTo is already an object reference, so it is returned without
 * boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$523 extends GeneratedMetaMethod {
    public dgm$523(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // arguments[0] must be a String or null, or the cast throws ClassCastException.
        return DefaultGroovyMethods.respondsTo(object, (String) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.respondsTo(object, (String) coerceArgumentsToClasses(argumentArray)[0]);
    }
}

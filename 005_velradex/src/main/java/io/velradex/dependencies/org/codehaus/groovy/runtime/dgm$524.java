/*
 * Dispatches the respondsTo overload that takes a method name together with an argument array, on
 * a receiver of any type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$524 extends GeneratedMetaMethod {
    public dgm$524(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.respondsTo(object, (String) arguments[0], (Object[]) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs once into a local, so the name and the argument array are both read from
        // the same coerced array.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.respondsTo(object, (String) arguments[0], (Object[]) arguments[1]);
    }
}

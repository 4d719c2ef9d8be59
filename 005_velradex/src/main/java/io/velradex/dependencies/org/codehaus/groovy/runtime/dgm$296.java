/*
 * Passes any receiver to DefaultGroovyMethods.getMetaPropertyValues and returns its result as is.
 * Neither entry point casts the receiver or passes an argument on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$296 extends GeneratedMetaMethod {
    public dgm$296(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    /**
     * Because the receiver is typed Object, no ClassCastException can come from this method
     * itself.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getMetaPropertyValues(object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getMetaPropertyValues(object);
    }
}

/*
 * Exposes DefaultGroovyMethods.minus for a java.util.Collection receiver with a Collection
 * argument as a meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$422 extends GeneratedMetaMethod {
    public dgm$422(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // Both values are cast to Collection, so Sets and Lists alike reach the same
        // minus(Collection, Collection) overload through this method.
        return DefaultGroovyMethods.minus((java.util.Collection) object, (java.util.Collection) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.minus((java.util.Collection) object, (java.util.Collection) arguments[0]);
    }
}

/*
 * Adapts DefaultGroovyMethods.combinations(Iterable), which takes no arguments, to
 * GeneratedMetaMethod and returns the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$92 extends GeneratedMetaMethod {
    public dgm$92(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not Iterable throws ClassCastException.
        return DefaultGroovyMethods.combinations((Iterable)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is thrown away; only the Iterable receiver reaches the call.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.combinations((Iterable)object);
    }
}

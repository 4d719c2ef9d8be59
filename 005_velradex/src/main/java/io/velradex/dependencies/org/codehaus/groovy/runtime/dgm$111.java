/*
 * Routes count on a double[] receiver to DefaultGroovyMethods.count with the first argument as an
 * untyped Object, returning the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$111 extends GeneratedMetaMethod {
    public dgm$111(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A float[] or Double[] receiver fails this cast; only a primitive double array is
        // accepted.
        return DefaultGroovyMethods.count((double[]) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((double[]) object, arguments[0]);
    }
}

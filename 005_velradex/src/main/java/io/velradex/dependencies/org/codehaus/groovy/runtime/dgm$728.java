/*
 * Wraps trunc with a precision for a Float receiver. The first argument is unboxed to an int, and
 * the delegate's result is boxed before it is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$728 extends GeneratedMetaMethod {
    public dgm$728(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] becomes an int through intUnbox, so Integer 1 becomes 1. The receiver must be a
        // Float, otherwise a ClassCastException is thrown.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Float) object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The precision is read from the coerced array rather than from the argsArray that was
        // passed in.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(
                DefaultGroovyMethods.trunc(
                        (Float) object, DefaultTypeTransformation.intUnbox(args[0])));
    }
}

/*
 * Wraps trunc with a precision for a Double receiver. The int precision is unboxed from the first
 * argument, and the delegate's result is boxed so that it can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$726 extends GeneratedMetaMethod {
    public dgm$726(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns args[0] into the int precision, so Integer 2 becomes 2, and it is passed
        // with the Double receiver. An empty args array throws ArrayIndexOutOfBoundsException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array is kept in a local variable and read in place of argsArray, so the
        // precision comes from the converted value.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(
                DefaultGroovyMethods.trunc(
                        (Double) object, DefaultTypeTransformation.intUnbox(args[0])));
    }
}

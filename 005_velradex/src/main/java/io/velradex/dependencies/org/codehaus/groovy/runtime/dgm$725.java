/*
 * Wraps trunc for a Double receiver. The delegate's result passes through
 * DefaultTypeTransformation.box, because both entry points must return an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$725 extends GeneratedMetaMethod {
    public dgm$725(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only a Double receiver passes the cast. A Float or Integer receiver throws
        // ClassCastException, and args is never read.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Double) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Its result is unused because no argument reaches trunc.
        coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(
                DefaultGroovyMethods.trunc(
                        (Double) object));
    }
}

/*
 * Wraps trunc for a Float receiver. The Float cast selects the Float overload, and the result is
 * boxed back into an object before it is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$727 extends GeneratedMetaMethod {
    public dgm$727(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A Double receiver fails this cast with ClassCastException, so Double values need
        // dgm$725. The arguments are not read.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.trunc((Float) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The return value is dropped because trunc receives only the receiver here.
        coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(
                DefaultGroovyMethods.trunc(
                        (Float) object));
    }
}

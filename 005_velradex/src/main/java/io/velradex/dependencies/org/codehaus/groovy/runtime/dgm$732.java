/*
 * Calls unique on a Collection receiver with a boolean flag. The first argument is unboxed with
 * booleanUnbox before DefaultGroovyMethods.unique is called.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$732 extends GeneratedMetaMethod {
    public dgm$732(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // booleanUnbox turns args[0] into a primitive boolean, so Boolean.TRUE becomes true. An
        // empty args array throws ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.unique((Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The flag is read from the coerced array rather than from argsArray.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }
}

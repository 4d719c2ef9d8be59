/*
 * Calls unique on a Collection receiver with a boolean flag and a Closure. The flag is unboxed
 * from the first argument, and the second argument is cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$735 extends GeneratedMetaMethod {
    public dgm$735(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Needs two arguments, in the order flag then Closure. booleanUnbox of Boolean.FALSE gives
        // false, and fewer than two arguments throws ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.unique((Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Closure)args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Both values are read from the coerced array, in the same order as in invoke.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Closure)args[1]);
    }
}

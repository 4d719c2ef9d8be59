/*
 * Adapts DefaultGroovyMethods.unique for a List receiver with a boolean and a Closure argument
 * into a meta method. Argument order matters: position 0 is unboxed to boolean and position 1 is
 * cast to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$744 extends GeneratedMetaMethod {
    public dgm$744(String name, CachedClass klass, Class returnType,
            Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * Needs at least two arguments; with fewer, reading args[1] throws
     * ArrayIndexOutOfBoundsException before the call.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique(
                (List) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Both arguments come from the coerced array, so booleanUnbox and the Closure cast see
        // converted values.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (List) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Closure) args[1]);
    }
}

/*
 * Adapts DefaultGroovyMethods.unique for a List receiver and a Closure argument into a meta
 * method, with a direct and a coercing invoke path.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$742 extends GeneratedMetaMethod {
    public dgm$742(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * Casts without coercion; the receiver must be a List and args[0] a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((List) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Arguments are coerced toward the declared parameter types before the Closure is cast out
        // of the result.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (List) object, (Closure) args[0]);
    }
}

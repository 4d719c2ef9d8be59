/*
 * Adapts DefaultGroovyMethods.unique for an Iterator receiver with one Closure argument into a
 * meta method that the runtime can call by reflection-free dispatch. The two invoke paths differ
 * only in argument coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$738 extends GeneratedMetaMethod {
    public dgm$738(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * Direct path: the arguments are used as given, so the receiver must be an Iterator and
     * args[0] a Closure, or a ClassCastException results.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((Iterator) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Arguments are first coerced toward the declared parameter types, then cast and passed
        // on.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Iterator) object, (Closure) args[0]);
    }
}

/*
 * Adapts DefaultGroovyMethods.collectEntries for an Iterable receiver and a Closure argument into
 * a meta method. The constructor only forwards its four values to GeneratedMetaMethod, and this
 * class adds no fields.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$74 extends GeneratedMetaMethod {
    public dgm$74(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * No coercion on this path: a receiver that is not an Iterable, or a first argument that is
     * not a Closure, fails the cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Iterable) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array, not argsArray, supplies the Closure.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.collectEntries(
                        (Iterable) object, (Closure) args[0]);
    }
}

/*
 * Adapts ProcessGroovyMethods.withWriter(Process, Closure) to GeneratedMetaMethod, discarding any
 * result and returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$916 extends GeneratedMetaMethod {
    public dgm$916(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A first argument that is not a Closure fails here with ClassCastException; null passes
        // the cast and goes on to the helper.
        ProcessGroovyMethods.withWriter((Process)object, (Closure)args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The Closure is read from the coerced array.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.withWriter((Process)object, (Closure)arguments[0]);
        return null;
    }
}

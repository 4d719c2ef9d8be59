/*
 * Adapts ProcessGroovyMethods.withOutputStream(Process, Closure) to GeneratedMetaMethod; the
 * call's result, if any, is dropped and null is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$915 extends GeneratedMetaMethod {
    public dgm$915(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // No catch wraps this call, so anything the helper throws propagates directly.
        ProcessGroovyMethods.withOutputStream((Process)object, (Closure)args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the Closure cast; invoke relies on args already holding a Closure.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.withOutputStream((Process)object, (Closure)arguments[0]);
        return null;
    }
}

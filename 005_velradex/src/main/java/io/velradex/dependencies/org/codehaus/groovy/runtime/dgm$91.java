/*
 * Adapts DefaultGroovyMethods.collectNested(Collection, Closure) to GeneratedMetaMethod and
 * returns the helper's result directly; with no try block, exceptions simply propagate.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$91 extends GeneratedMetaMethod {
    public dgm$91(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A non-Collection receiver or a non-Closure first argument throws ClassCastException
        // here.
        return DefaultGroovyMethods.collectNested((Collection)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The closure comes from the coerced array, not from argumentArray itself.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectNested((Collection)object, (Closure)arguments[0]);
    }
}

/*
 * Exposes the Iterable sort overload that orders by a Closure as a meta-method. The receiver is
 * cast to Iterable and the first argument to Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$567 extends GeneratedMetaMethod {

    public dgm$567(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion happens on this path, so the first argument must already be a Closure; otherwise
     * ClassCastException is raised.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Iterable) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Iterable) object, (Closure) arguments[0]);
    }

}

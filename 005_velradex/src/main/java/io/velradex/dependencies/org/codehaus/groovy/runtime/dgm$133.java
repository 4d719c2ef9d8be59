/*
 * Runs DefaultGroovyMethods.downto with the receiver unboxed to a primitive float, a Number bound
 * from slot 0 and a Closure from slot 1. Nothing from the call is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$133 extends GeneratedMetaMethod {

    public dgm$133(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * floatUnbox selects the float overload of downto; the method then returns null because the
     * call yields no value here.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        DefaultGroovyMethods.downto(DefaultTypeTransformation.floatUnbox(object), (java.lang.Number) arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion precedes the casts, so the bound and Closure reach downto in their declared
        // types.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto(DefaultTypeTransformation.floatUnbox(object), (java.lang.Number) argumentArray[0], (io.velradex.dependencies.groovy.lang.Closure) argumentArray[1]);
        return null;
    }
}

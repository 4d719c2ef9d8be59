/*
 * Runs DefaultGroovyMethods.downto with a general Number receiver, a Number bound and a Closure,
 * then returns null. Because the receiver is only cast to Number, this is the broadest of the
 * downto adapters.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$137 extends GeneratedMetaMethod {

    public dgm$137(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The result of downto is dropped; null is returned on both paths.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        DefaultGroovyMethods.downto((java.lang.Number) object, (java.lang.Number) arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced first so that slot 0 and slot 1 match Number and Closure before
        // the casts.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto((java.lang.Number) object, (java.lang.Number) argumentArray[0], (io.velradex.dependencies.groovy.lang.Closure) argumentArray[1]);
        return null;
    }
}

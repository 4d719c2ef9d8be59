/*
 * Exposes withFormatter on an Appendable receiver that takes one Closure argument. Both entry
 * points cast the receiver to Appendable and the first argument to Closure, then return whatever
 * IOGroovyMethods.withFormatter returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$869 extends GeneratedMetaMethod {

    public dgm$869(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // A receiver that is not an Appendable, or an empty args array, fails here with a
        // ClassCastException or an ArrayIndexOutOfBoundsException.
        return IOGroovyMethods.withFormatter((Appendable) target, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only this path swaps in the array returned by coerceArgumentsToClasses before casting;
        // invoke casts the raw array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.withFormatter((java.lang.Appendable) object, (Closure) argumentArray[0]);
    }

}

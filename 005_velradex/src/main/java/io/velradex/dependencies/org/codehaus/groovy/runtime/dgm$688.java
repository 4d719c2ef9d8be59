/*
 * Exposes toSorted for an Iterable ordered by a Closure, as a meta-method. The receiver is cast to
 * Iterable and the first argument to Closure, and both are handed to
 * DefaultGroovyMethods.toSorted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$688 extends GeneratedMetaMethod {
    public dgm$688(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Iterable) object, (Closure) arguments[0]);}

    /**
     * The coerced array is assigned back so that argumentArray[0] is the converted value. A
     * Closure passed as something other than Closure fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Iterable) object, (Closure) argumentArray[0]);
    }
}

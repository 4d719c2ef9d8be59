/*
 * Exposes toSorted for an Iterator ordered by a Closure, as a meta-method. The receiver is cast to
 * Iterator and the first argument to Closure, and both are passed to
 * DefaultGroovyMethods.toSorted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$685 extends GeneratedMetaMethod {
    public dgm$685(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Iterator) object, (Closure) arguments[0]);}

    /**
     * The coerced array replaces argumentArray, so the Closure cast reads the converted argument.
     * The receiving Iterator is consumed by the sort.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterator) object, (Closure) argumentArray[0]);
    }
}

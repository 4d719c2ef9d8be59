/*
 * Makes collectMany callable on an Iterator receiver with one Closure argument. Both entry points
 * delegate to DefaultGroovyMethods.collectMany and return its result, with no exception handling
 * of their own.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$88 extends GeneratedMetaMethod {

    public dgm$88(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // The Iterator cast selects this overload over the Iterable one; a receiver of neither
        // type throws ClassCastException.
        return DefaultGroovyMethods.collectMany((Iterator) target, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only doMethodInvoke coerces; the resulting array replaces the local reference before
        // element 0 is read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectMany((Iterator) object, (Closure) argumentArray[0]);
    }

}

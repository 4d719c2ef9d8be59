/*
 * Makes collectMany callable on an Iterable receiver with one Closure argument. Both entry points
 * delegate to DefaultGroovyMethods.collectMany and return its result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$87 extends GeneratedMetaMethod {

    public dgm$87(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // The receiver must be an Iterable and args must hold at least one element that is a
        // Closure; otherwise the cast or the index access throws.
        return DefaultGroovyMethods.collectMany((Iterable) target, (Closure) args[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the caller's reference before element 0 is read, so the cast
        // sees the coerced value.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectMany((Iterable) object, (Closure) argumentArray[0]);
    }

}

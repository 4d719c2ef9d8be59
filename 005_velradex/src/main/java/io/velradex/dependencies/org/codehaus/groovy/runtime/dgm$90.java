/*
 * Binds DefaultGroovyMethods.collectNested(Iterable, Closure) to the meta-method interface: the
 * receiver is cast to Iterable, the single argument to Closure, and the collected result is
 * returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$90 extends GeneratedMetaMethod {
    public dgm$90(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * One argument is expected; an empty array throws ArrayIndexOutOfBoundsException before
     * collectNested is reached.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectNested((Iterable) object,
   (Closure) args[0]
        );
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the incoming one before the Closure cast reads it.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectNested((Iterable) object,
   (Closure) argumentArray[0]
        );
    }
}

/*
 * Exposes DefaultGroovyMethods.sort for an Iterator receiver as a meta-method, with no ordering
 * argument. It casts the receiver and returns the result of sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$562 extends GeneratedMetaMethod {

    public dgm$562 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Sorting needs every element, so the receiving Iterator is stepped to its end and cannot be
     * reused afterwards.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Iterator)object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Iterator)object);
    }

}

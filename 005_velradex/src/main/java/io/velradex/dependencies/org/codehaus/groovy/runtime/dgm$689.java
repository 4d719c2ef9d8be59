/*
 * Exposes toSorted for an Iterable with a Comparator as a meta-method. The receiver is cast to
 * Iterable and argument 0 to Comparator, and the call returns DefaultGroovyMethods.toSorted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$689 extends GeneratedMetaMethod {
    public dgm$689(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Iterable) object, (Comparator) arguments[0]);}

    /**
     * Coercion precedes the cast, so the Comparator comes from the converted array. An empty array
     * raises ArrayIndexOutOfBoundsException at index 0.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Iterable) object, (Comparator) argumentArray[0]);
    }
}

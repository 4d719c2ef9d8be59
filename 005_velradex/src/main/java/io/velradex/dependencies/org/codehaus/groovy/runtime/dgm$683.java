/*
 * Exposes toSorted for an Object array with a Comparator as a meta-method. The receiver is cast to
 * Object[] and the first argument to Comparator, and the result of DefaultGroovyMethods.toSorted
 * is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$683 extends GeneratedMetaMethod {
    public dgm$683(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Object[]) object, (Comparator) arguments[0]);}

    /**
     * Coercion must run before the cast so that index 0 holds the value converted for the
     * Comparator parameter. A null Comparator passes the cast unchanged.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Object[]) object, (Comparator) argumentArray[0]);
    }
}

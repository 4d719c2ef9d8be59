/*
 * Exposes toSorted for a Map with a Comparator as a meta-method. The receiver is cast to Map and
 * argument 0 to Comparator, and both are passed to DefaultGroovyMethods.toSorted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Map;

public class dgm$693 extends GeneratedMetaMethod {
    public dgm$693(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Map) object, (Comparator) arguments[0]);}

    /**
     * The Comparator is taken from the coerced array, so conversion applies before the cast. A
     * null Comparator passes the cast unchanged.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Map) object, (Comparator) argumentArray[0]);
    }
}

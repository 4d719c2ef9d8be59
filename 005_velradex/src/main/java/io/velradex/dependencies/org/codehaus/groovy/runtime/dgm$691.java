/*
 * Exposes toSorted for a SortedMap receiver as a meta-method. Both entry points cast the receiver
 * to SortedMap and delegate to DefaultGroovyMethods.toSorted, which receives no other arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedMap;

public class dgm$691 extends GeneratedMetaMethod {
    public dgm$691(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((SortedMap) object);}

    /**
     * The SortedMap cast selects the toSorted overload for sorted maps rather than the plain Map
     * one. A plain HashMap fails this cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((SortedMap) object);
    }
}

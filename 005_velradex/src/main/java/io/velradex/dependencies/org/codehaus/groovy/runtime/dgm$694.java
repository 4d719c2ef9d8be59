/*
 * Exposes toSorted for a SortedSet receiver as a meta-method. Both entry points cast the receiver
 * to SortedSet and return DefaultGroovyMethods.toSorted of it, ignoring any arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$694 extends GeneratedMetaMethod {
    public dgm$694(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((SortedSet) object);}

    /**
     * The SortedSet cast picks the overload for sorted sets, so a plain HashSet fails here with
     * ClassCastException rather than reaching toSorted.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((SortedSet) object);
    }
}

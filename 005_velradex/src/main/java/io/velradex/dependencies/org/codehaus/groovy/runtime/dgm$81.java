/*
 * Adapts DefaultGroovyMethods.collectEntries for an Iterator receiver, with a Map first argument
 * and a Closure second, and returns that method's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;
import java.util.Map;

public class dgm$81 extends GeneratedMetaMethod{

    public dgm$81(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be an Iterator, not an Iterable, or the cast throws. Index 0 must be the
     * Map and index 1 the Closure, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) arguments[0], (Closure) arguments[1]);
    }

    /**
     * Both casts use the coerced arguments.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) argumentArray[0], (Closure) argumentArray[1]);
    }
}

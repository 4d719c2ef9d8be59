/*
 * Exposes toSorted for a Map ordered by a Closure, as a meta-method. The receiver is cast to Map
 * and the first argument to Closure, and DefaultGroovyMethods.toSorted returns the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$692 extends GeneratedMetaMethod {
    public dgm$692(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Map) object, (Closure) arguments[0]);}

    /**
     * argumentArray is replaced by the coerced array before index 0 is read. A missing Closure
     * raises ArrayIndexOutOfBoundsException, and a wrong type raises ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Map) object, (Closure) argumentArray[0]);
    }
}

/*
 * Exposes collect for a Map receiver with a Closure as a meta-method. The receiver is cast to Map
 * and the first argument to Closure, and the pair is handed to DefaultGroovyMethods.collect, which
 * returns the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$68 extends GeneratedMetaMethod {
    public dgm$68(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path reads arguments[0] exactly as given, with no coercion. A missing argument raises
     * ArrayIndexOutOfBoundsException, and a non-Closure argument raises ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.collect((Map) object, (Closure) arguments[0]);}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The array returned by coercion replaces the incoming one, so the Closure cast below
        // reads the coerced value rather than the raw argument.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collect((Map) object, (Closure) argumentArray[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.getAt for a Map receiver and uses the first argument unchanged as
 * the lookup key.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$245 extends GeneratedMetaMethod {

    public dgm$245(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The key is passed as an Object with no cast or unboxing, so whatever value the caller
     * supplies reaches the map lookup as given.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Map) object, args[0]);
    }

    /**
     * Differs from invoke only in coercing the argument array before taking the key.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Map) object, argumentArray[0]);
    }
}

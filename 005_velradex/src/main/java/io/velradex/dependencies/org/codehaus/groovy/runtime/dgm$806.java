/*
 * Adapts DateGroovyMethods.updated for a java.util.Date receiver and one Map argument, and returns
 * the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$806 extends GeneratedMetaMethod{

    public dgm$806(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver is cast to Date and the first argument to Map. A wrong type in either place
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.updated((java.util.Date) object, (Map) arguments[0]);
    }

    /**
     * Coercion runs first so the Map cast sees converted input.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.updated((java.util.Date) object, (Map) argumentArray[0]);
    }
}

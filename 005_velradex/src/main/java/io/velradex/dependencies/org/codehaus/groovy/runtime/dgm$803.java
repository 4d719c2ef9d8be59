/*
 * Adapts DateGroovyMethods.set for a java.util.Date receiver and one Map argument, and always
 * returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$803 extends GeneratedMetaMethod{

    public dgm$803(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver is cast to Date and arguments[0] to Map, and either failing cast throws
     * ClassCastException. Any result of the delegate is discarded.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.set((java.util.Date) object, (Map) arguments[0]);
        return null;
    }

    /**
     * Coerces arguments before the Map cast.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.set((java.util.Date) object, (Map) argumentArray[0]);
        return null;
    }
}

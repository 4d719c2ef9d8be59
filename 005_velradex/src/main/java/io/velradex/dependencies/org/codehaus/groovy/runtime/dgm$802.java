/*
 * Adapts DateGroovyMethods.set for a java.util.Calendar receiver and a Map argument. It returns
 * null rather than any delegate result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$802 extends GeneratedMetaMethod{

    public dgm$802(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The first argument must be a Map, and an empty array throws ArrayIndexOutOfBoundsException.
     * Null is returned so callers always receive an Object.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.set((java.util.Calendar) object, (Map) arguments[0]);
        return null;
    }

    /**
     * The Map cast applies to the coerced first argument.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.set((java.util.Calendar) object, (Map) argumentArray[0]);
        return null;
    }
}

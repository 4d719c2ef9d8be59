/*
 * Adapts DateGroovyMethods.updated for a java.util.Calendar receiver and a Map argument, and
 * returns whatever that method returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$805 extends GeneratedMetaMethod{

    public dgm$805(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * arguments[0] must be a Map, or a ClassCastException is thrown. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.updated((java.util.Calendar) object, (Map) arguments[0]);
    }

    /**
     * The Map comes from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.updated((java.util.Calendar) object, (Map) argumentArray[0]);
    }
}

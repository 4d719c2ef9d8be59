/*
 * Adapts DateGroovyMethods.upto for a java.util.Calendar receiver, a Calendar end argument and a
 * Closure, and returns null after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$807 extends GeneratedMetaMethod{

    public dgm$807(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Index 0 must be a Calendar and index 1 a Closure, in that order. Swapping them throws
     * ClassCastException, and any result of upto is dropped.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.upto((java.util.Calendar) object, (Calendar) arguments[0], (Closure) arguments[1]);
        return null;
    }

    /**
     * Both casts read the coerced array, and null is still returned.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.upto((java.util.Calendar) object, (Calendar) argumentArray[0], (Closure) argumentArray[1]);
        return null;
    }
}

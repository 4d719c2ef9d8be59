/*
 * Adapts DateGroovyMethods.upto for a java.util.Date receiver, a Date end argument and a Closure,
 * and returns null once it completes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$808 extends GeneratedMetaMethod{

    public dgm$808(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * arguments[0] must be a Date and arguments[1] a Closure, and fewer than two elements throws
     * ArrayIndexOutOfBoundsException. The delegate's result is not passed on.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.upto((java.util.Date) object, (Date) arguments[0], (Closure) arguments[1]);
        return null;
    }

    /**
     * Coercion precedes both casts.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.upto((java.util.Date) object, (Date) argumentArray[0], (Closure) argumentArray[1]);
        return null;
    }
}

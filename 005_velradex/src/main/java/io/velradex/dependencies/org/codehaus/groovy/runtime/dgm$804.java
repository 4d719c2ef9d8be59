/*
 * Adapts DateGroovyMethods.toCalendar for a java.util.Date receiver. Both entry points cast the
 * receiver and return the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$804 extends GeneratedMetaMethod{

    /**
     * Keeps no fields, and every descriptor goes to the superclass.
     */
    public dgm$804(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No arguments are used, and only a Date receiver passes the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.toCalendar((java.util.Date) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.toCalendar((java.util.Date) object);
    }
}

/*
 * Adapts DateGroovyMethods.next for a java.util.Date receiver. Both entry points cast the receiver
 * and return what the delegate returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$793 extends GeneratedMetaMethod{

    /**
     * All metadata goes to the superclass, and this class adds no fields.
     */
    public dgm$793(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No argument is used, and a non-Date receiver fails the cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.next((java.util.Date) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.next((java.util.Date) object);
    }
}

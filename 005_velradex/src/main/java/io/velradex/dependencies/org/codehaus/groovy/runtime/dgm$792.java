/*
 * Adapts DateGroovyMethods.next for a java.util.Calendar receiver to the GeneratedMetaMethod call
 * interface. Both entry points cast the receiver and return the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$792 extends GeneratedMetaMethod{

    /**
     * Passes name, declaring class, return type and parameter types straight to the superclass and
     * keeps no state of its own.
     */
    public dgm$792(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are not read, and a receiver that is not a Calendar throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.next((java.util.Calendar) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.next((java.util.Calendar) object);
    }
}

/*
 * Adapts DateGroovyMethods.previous for a java.util.Date receiver. Both entry points cast the
 * receiver and return that method's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$799 extends GeneratedMetaMethod{

    /**
     * Forwards the four descriptors to the superclass without keeping them.
     */
    public dgm$799(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments play no part here, and a non-Date receiver fails the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.previous((java.util.Date) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.previous((java.util.Date) object);
    }
}

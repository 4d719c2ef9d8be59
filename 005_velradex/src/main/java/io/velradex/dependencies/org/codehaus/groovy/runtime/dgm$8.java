/*
 * Forwards a call on any receiver to DefaultGroovyMethods.addShutdownHook, passing the first
 * argument as a Closure. The receiver itself is not cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$8 extends GeneratedMetaMethod{

    public dgm$8(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any result of the delegate is dropped, and null is returned so the call still yields an
     * Object.
     */
    public Object invoke(Object object, Object[] arguments) {
        DefaultGroovyMethods.addShutdownHook(object, (Closure) arguments[0]);
        return null;
    }

    /**
     * Coercion runs before the Closure cast, so the cast applies to the coerced value.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.addShutdownHook(object, (Closure) argumentArray[0]);
        return null;
    }
}

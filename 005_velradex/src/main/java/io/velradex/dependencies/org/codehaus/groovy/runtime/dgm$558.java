/*
 * Exposes the Object-array sort overload that orders by a Closure as a meta-method. The first
 * argument is cast to Closure and passed along with the cast receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$558 extends GeneratedMetaMethod {

    public dgm$558 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * A first argument that is not a Closure raises ClassCastException here, since invoke does no
     * coercion of its own.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Object [])object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Object [] )object,(Closure)argumentArray[0]);
    }

}

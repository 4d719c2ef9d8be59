/*
 * Binds DefaultGroovyMethods.last for an Iterable receiver, returning the library's result
 * directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$382 extends GeneratedMetaMethod {

    public dgm$382(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not Iterable fails this cast with ClassCastException.
        return DefaultGroovyMethods.last((Iterable)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.last((Iterable)object);
    }

}

/*
 * Binds DefaultGroovyMethods.last for an Object[] receiver with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$381 extends GeneratedMetaMethod {

    public dgm$381(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Only arrays of reference types pass this cast; the library's result is returned as is.
        return DefaultGroovyMethods.last((Object[])object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.last((Object[])object);
    }

}

/*
 * Exposes DefaultGroovyMethods.max for an Object[] receiver as a meta-method that takes no
 * arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$392 extends GeneratedMetaMethod {

    public dgm$392(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * Only the receiver array is passed; a receiver that is not an Object[] throws
     * ClassCastException at this cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Object[])object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // The coerced argument array is not passed to max, which reads only the receiver.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Object[])object);
    }

}

/*
 * Binds the no-argument findAll to object arrays: the receiver is cast to Object[] and passed on
 * its own to DefaultGroovyMethods.findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$196 extends GeneratedMetaMethod {

    public dgm$196(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The arguments array is not read, because this overload takes nothing beyond the
        // receiver.
        return DefaultGroovyMethods.findAll((Object[]) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Object[]) object);
    }
}

/*
 * Binds the no-argument findAll to Collection receivers. The receiver is cast to Collection, and
 * nothing from the argument array is used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$198 extends GeneratedMetaMethod {

    public dgm$198(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The Collection cast selects the Collection overload of findAll at compile time rather
        // than the Object one.
        return DefaultGroovyMethods.findAll((Collection) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Collection) object);
    }
}

/*
 * Binds the no-argument findAll to Set receivers. The receiver is cast to Set and passed on its
 * own to DefaultGroovyMethods.findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$205 extends GeneratedMetaMethod {

    public dgm$205(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The Set cast selects the Set overload of findAll, which is separate from the Collection
        // and List overloads bound by the neighbouring classes.
        return DefaultGroovyMethods.findAll((Set) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Set) object);
    }
}

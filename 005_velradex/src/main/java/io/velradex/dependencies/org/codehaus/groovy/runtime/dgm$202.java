/*
 * Binds the no-argument findAll to List receivers. The receiver is cast to List, and the argument
 * array is not read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$202 extends GeneratedMetaMethod {

    public dgm$202(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The List cast selects the List overload of findAll, so a Collection receiver that is not
        // a List throws ClassCastException here.
        return DefaultGroovyMethods.findAll((List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((List) object);
    }
}

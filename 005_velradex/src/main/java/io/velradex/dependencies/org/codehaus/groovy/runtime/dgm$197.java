/*
 * Binds the no-argument findAll to any Object receiver and hands it to
 * DefaultGroovyMethods.findAll without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$197 extends GeneratedMetaMethod {

    public dgm$197(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // With no receiver cast, any type reaches findAll, unlike the array, Collection, List and
        // Set overloads.
        return DefaultGroovyMethods.findAll(object);
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Object) object);
    }
}

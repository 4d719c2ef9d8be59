/*
 * Exposes the Object-array sort overload that takes a boolean flag as a meta-method. The single
 * argument is reduced to a primitive boolean before the call is delegated.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$557 extends GeneratedMetaMethod {

    public dgm$557 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The raw first argument goes straight to DefaultTypeTransformation.booleanUnbox, so an empty
     * argument array raises ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Object [])object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    /**
     * The arguments are first coerced toward the declared parameter types, and then the coerced
     * first element is unboxed.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Object [] )object,DefaultTypeTransformation.booleanUnbox(argumentArray[0]));
    }

}

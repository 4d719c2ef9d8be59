/*
 * Exposes the Iterable sort overload that takes a boolean flag and a Closure as a meta-method.
 * Argument 0 passes through booleanUnbox and argument 1 is cast to Closure, so the arguments must
 * come in that order.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$568 extends GeneratedMetaMethod {

    public dgm$568(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
	        // Two arguments are needed. With only one, reading arguments[1] raises
	        // ArrayIndexOutOfBoundsException after the first argument has already been unboxed.
	        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]), (Closure) arguments[1]);
    }

    /**
     * Makes the same call, but after the arguments have been coerced toward the declared parameter
     * classes.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
	        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]), (Closure) 
arguments[1]);
    }

}

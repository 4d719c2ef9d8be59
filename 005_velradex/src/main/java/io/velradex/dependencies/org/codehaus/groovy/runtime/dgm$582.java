/*
 * Runs step on a Number receiver with two Number arguments and a Closure. Both entry points always
 * return null, because the result of the delegate call, if it has one, is not used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$582 extends GeneratedMetaMethod {

    public dgm$582(final String name, final CachedClass declaringClass, final Class returnType, final Class[] 
parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
	        
// Needs three arguments, in the order Number, Number, Closure. Each one is cast directly, so a
// wrong type throws ClassCastException and a shorter array throws ArrayIndexOutOfBoundsException.
DefaultGroovyMethods.step((Number) object, (Number) arguments[0], (Number) arguments[1], (Closure) arguments[2]);
	        return null;
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // Coercion comes before the casts so that values converted to the declared classes reach
        // step.
        arguments = coerceArgumentsToClasses(arguments);
	        
DefaultGroovyMethods.step((Number) object, (Number) arguments[0], (Number) arguments[1], (Closure) arguments[2]);
	        return null;
    }

}

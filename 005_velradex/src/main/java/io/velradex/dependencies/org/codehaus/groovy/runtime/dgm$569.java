/*
 * Exposes the Iterable sort overload that takes a boolean flag and a java.util.Comparator as a
 * meta-method. Argument 0 is unboxed to a primitive boolean and argument 1 is cast to Comparator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Comparator;

public class dgm$569 extends GeneratedMetaMethod {

    public dgm$569(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
	        // Java evaluates the arguments left to right, so the receiver cast and the boolean
	        // unboxing run before a bad second argument raises ClassCastException.
	        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]), (Comparator) arguments[1]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
	        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]), (Comparator) 
arguments[1]);
    }

}

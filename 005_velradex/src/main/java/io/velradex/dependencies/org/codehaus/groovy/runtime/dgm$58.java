/*
 * Maps a collate call on an Iterable receiver, with a size and a flag, onto
 * DefaultGroovyMethods.collate. Both arguments are unboxed to primitives so that the int, boolean
 * overload is the one called.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$58 extends GeneratedMetaMethod {

    public dgm$58(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
	        // intUnbox turns arguments[0] into an int, so Integer 3 becomes 3, and booleanUnbox
	        // turns arguments[1] into a boolean. Fewer than two arguments throws
	        // ArrayIndexOutOfBoundsException.
	        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), 
DefaultTypeTransformation.booleanUnbox(arguments[1]));
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // Coercion replaces the array before unboxing, so both values are read from the converted
        // array.
        arguments = coerceArgumentsToClasses(arguments);
	        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]), 
DefaultTypeTransformation.booleanUnbox(arguments[1]) );
    }

}

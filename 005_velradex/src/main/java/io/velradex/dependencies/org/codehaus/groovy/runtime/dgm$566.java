/*
 * Exposes the Iterable sort overload that takes a boolean flag as a meta-method. Before the call,
 * the first argument is turned into a primitive boolean through
 * DefaultTypeTransformation.booleanUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$566 extends GeneratedMetaMethod {

    public dgm$566(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * The raw first argument is unboxed directly, so an empty argument array raises
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
    }

    /**
     * The arguments are coerced toward the declared parameter classes, and then the coerced first
     * argument is unboxed.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Iterable) object, DefaultTypeTransformation.booleanUnbox(arguments[0]) );
    }

}

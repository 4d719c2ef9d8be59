/*
 * Exposes DefaultGroovyMethods.any for Iterator receivers through the GeneratedMetaMethod
 * interface: both entry points cast the receiver and the first argument, delegate, and box the
 * boolean result so that it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$15 extends GeneratedMetaMethod {
    public dgm$15(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path does no coercion, so a receiver that is not an Iterator, or a first argument that
     * is not a Closure, fails with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(
                (java.util.Iterator) object,
                (Closure) args[0]
        ));
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are adapted to the parameter classes before the casts below.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(
                (java.util.Iterator) object,
                (Closure) argumentArray[0]
        ));
    }
    
}

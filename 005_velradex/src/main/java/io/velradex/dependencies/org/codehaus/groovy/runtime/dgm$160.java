/*
 * Exposes DefaultGroovyMethods.each for a plain Object receiver. The receiver is passed without a
 * cast, which selects the Object overload, and the delegate's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$160 extends GeneratedMetaMethod {
    public dgm$160(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any receiver type is accepted here; only the first argument is cast, to Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // After coercion, argumentArray[0] must still be a Closure or the cast fails.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                object,
                (Closure) argumentArray[0]
        );
    }
    
}

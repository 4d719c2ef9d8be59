/*
 * Binds DefaultGroovyMethods.collectNested(Iterable, Collection, Closure) to the meta-method
 * interface: the receiver becomes the Iterable, args[0] the target Collection and args[1] the
 * Closure, and the method's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$89 extends GeneratedMetaMethod {
    public dgm$89(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both arguments are required in this order; a shorter array throws
     * ArrayIndexOutOfBoundsException before collectNested runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectNested((Iterable) object,
   (Collection) args[0]
,
   (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion happens before both casts, so the Collection and Closure checks see converted
        // values.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectNested((Iterable) object,
   (Collection) argumentArray[0]
,
   (Closure) argumentArray[1]
        );
    }
}

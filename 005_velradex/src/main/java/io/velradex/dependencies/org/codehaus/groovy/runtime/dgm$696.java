/*
 * Exposes toSpreadMap for an Iterable receiver as a meta-method. Both entry points cast the
 * receiver to Iterable and delegate to DefaultGroovyMethods.toSpreadMap, with no arguments passed
 * on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$696 extends GeneratedMetaMethod {
    public dgm$696(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSpreadMap((java.lang.Iterable) object);}

    /**
     * Any Iterable passes the cast. The receiver is the only input to toSpreadMap, and a receiver
     * of another type raises ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((java.lang.Iterable) object);
    }
}

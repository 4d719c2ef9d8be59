/*
 * Exposes toSpreadMap for a Map receiver as a meta-method. Both entry points cast the receiver to
 * Map and return DefaultGroovyMethods.toSpreadMap of it, with the arguments unused.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$698 extends GeneratedMetaMethod {
    public dgm$698(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSpreadMap((Map) object);}

    /**
     * Only the receiver reaches toSpreadMap. A receiver that is not a Map raises
     * ClassCastException before any conversion happens.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((Map) object);
    }
}

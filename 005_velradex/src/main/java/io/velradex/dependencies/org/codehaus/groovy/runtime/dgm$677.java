/*
 * Exposes toSet for an Iterable receiver as a meta-method. Both entry points cast the receiver to
 * Iterable, pass no arguments on, and return the set that DefaultGroovyMethods.toSet builds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$677 extends GeneratedMetaMethod {
    public dgm$677(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSet((java.lang.Iterable) object);}

    /**
     * Any Iterable, such as a List or Set, passes the cast. A null receiver also passes the cast
     * and reaches toSet unchanged.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((java.lang.Iterable) object);
    }
}

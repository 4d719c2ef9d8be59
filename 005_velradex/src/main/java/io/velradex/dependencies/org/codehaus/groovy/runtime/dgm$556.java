/*
 * Exposes DefaultGroovyMethods.sort for an Object array as a meta-method, with no ordering
 * argument. Both entry points cast the receiver and return whatever sort returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$556 extends GeneratedMetaMethod {

    public dgm$556 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * With no Closure or Comparator argument, ordering is left entirely to
     * DefaultGroovyMethods.sort; the arguments are not read.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Object [])object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Object [] )object);
    }

}

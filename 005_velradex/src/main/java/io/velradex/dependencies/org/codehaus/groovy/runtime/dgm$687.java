/*
 * Exposes toSorted for an Iterable receiver as a meta-method. Both entry points cast the receiver
 * to Iterable and return the result of DefaultGroovyMethods.toSorted, with no arguments passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$687 extends GeneratedMetaMethod {
    public dgm$687(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Iterable) object);}

    /**
     * Only the receiver reaches toSorted. Any Iterable passes the cast, whereas arrays and Maps do
     * not, and they fail with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Iterable) object);
    }
}

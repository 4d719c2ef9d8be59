/*
 * Exposes DefaultGroovyMethods.getAt for a receiver of any type with a String argument. The
 * receiver is passed on uncast, and only the argument is cast to String.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$242 extends GeneratedMetaMethod {

    public dgm$242(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt(object, (String) args[0]);
    }

    /**
     * Coerces the arguments first, then reads the String from the coerced array rather than from
     * the original.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt(object, (String) argumentArray[0]);
    }
}

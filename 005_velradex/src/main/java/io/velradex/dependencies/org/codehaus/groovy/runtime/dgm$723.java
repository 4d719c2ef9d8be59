/*
 * Exposes the Groovy toUpperCase extension for a Character receiver as a meta-method; both entry
 * points cast the receiver to Character and pass the delegate's result through
 * DefaultTypeTransformation.box before returning it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$723 extends GeneratedMetaMethod {

    public dgm$723(String name, CachedClass declaringClass, Class returnType,
         Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Boxing turns the delegate's result into an object so that it can be returned as Object; a
     * null receiver passes the cast and reaches the delegate unchanged.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.toUpperCase((Character) object));
    }

    /**
     * Coercion runs first, but no argument reaches the delegate; a receiver that is not a
     * Character, such as a String, throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.toUpperCase((Character) object));
    }
}

/*
 * Adds two Characters through the static plus helper, exposed as a meta method, and returns the
 * helper's result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$461 extends GeneratedMetaMethod {

    public dgm$461(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Character) object, (Character) args[0]);
    }

    /**
     * Coercion runs before the casts, so a value convertible to the declared Character parameter
     * is converted before the Character cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Character) object, (Character) argumentArray[0]);
    }
}

/*
 * Combines an object array receiver with a Collection argument through the static plus helper,
 * alongside the Iterable and plain-object forms for arrays in dgm$458 and dgm$459.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$460 extends GeneratedMetaMethod {

    public dgm$460(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A List or Set argument passes the Collection cast, but an Iterable that is not a Collection
     * fails with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Object[]) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Object[]) object, (Collection) argumentArray[0]);
    }
}

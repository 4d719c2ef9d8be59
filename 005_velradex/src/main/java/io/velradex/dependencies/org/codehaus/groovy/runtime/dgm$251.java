/*
 * Exposes DefaultGroovyMethods.getAt for a char[] receiver with an IntRange argument. It returns
 * the result of selecting that range of characters.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$251 extends GeneratedMetaMethod {

    public dgm$251(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a char[] fails the cast, as does an argument that is not an IntRange;
     * each throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((char[]) object, (IntRange) args[0]);
    }

    /**
     * Coerces the argument array, then applies the same casts as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((char[]) object, (IntRange) argumentArray[0]);
    }
}

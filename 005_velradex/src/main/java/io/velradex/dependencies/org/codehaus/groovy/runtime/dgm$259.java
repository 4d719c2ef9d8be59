/*
 * Exposes DefaultGroovyMethods.getAt for a float[] receiver with an IntRange argument. It returns
 * the result of selecting that range of elements.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$259 extends GeneratedMetaMethod {

    public dgm$259(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver cast to float[] and the argument cast to IntRange each throw ClassCastException
     * when given another type.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((float[]) object, (IntRange) args[0]);
    }

    /**
     * Coerces the argument array, then applies the same casts as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (IntRange) argumentArray[0]);
    }
}

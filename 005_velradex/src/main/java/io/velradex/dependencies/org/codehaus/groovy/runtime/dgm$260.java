/*
 * Exposes DefaultGroovyMethods.getAt for a float[] receiver with an ObjectRange argument. The
 * IntRange and general Range overloads are separate classes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$260 extends GeneratedMetaMethod {

    public dgm$260(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only an ObjectRange argument passes the cast, and an IntRange argument goes to its own
     * variant. The receiver must be a float[].
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((float[]) object, (ObjectRange) args[0]);
    }

    /**
     * Coerces the arguments before reading and casting argumentArray[0].
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((float[]) object, (ObjectRange) argumentArray[0]);
    }
}

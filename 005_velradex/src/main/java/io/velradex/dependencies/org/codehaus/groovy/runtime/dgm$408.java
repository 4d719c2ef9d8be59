/*
 * Exposes DefaultGroovyMethods.min for an Object[] receiver ordered by a java.util.Comparator
 * argument, casting receiver and comparator before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$408 extends GeneratedMetaMethod {
    public dgm$408(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // No conversion happens here, so arguments[0] must already implement Comparator or the
        // cast throws ClassCastException; an empty arguments array throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.min((java.lang.Object[]) object, (java.util.Comparator) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.lang.Object[]) object, (java.util.Comparator) arguments[0]);
    }
}

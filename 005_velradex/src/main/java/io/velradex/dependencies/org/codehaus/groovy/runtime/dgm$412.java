/*
 * Exposes DefaultGroovyMethods.min for an Iterator receiver ordered by a java.util.Comparator
 * argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$412 extends GeneratedMetaMethod {
    public dgm$412(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.min((java.util.Iterator) object, (java.util.Comparator) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // Conversion toward the declared parameter classes precedes the casts; only index 0 of the
        // converted array is read, and an empty array throws ArrayIndexOutOfBoundsException.
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.util.Iterator) object, (java.util.Comparator) arguments[0]);
    }
}

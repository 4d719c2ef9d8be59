/*
 * Adapts DefaultGroovyMethods.collectEntries for an Iterator receiver and a Map argument into a
 * meta method, with a plain and a coercing invoke path.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;
import java.util.Map;

public class dgm$77 extends GeneratedMetaMethod {

    public dgm$77(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casts without coercion: the receiver must be an Iterator and arguments[0] a Map.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the whole array and takes its first element in a single expression.
        return DefaultGroovyMethods.collectEntries((Iterator) object, (Map) coerceArgumentsToClasses(argumentArray)[0]);
    }

}

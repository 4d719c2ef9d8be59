/*
 * Adapts the general Range overload of StringGroovyMethods.getAt on a CharSequence receiver, as a
 * meta method with direct and coercing entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1080 extends GeneratedMetaMethod {
    public dgm$1080(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any Range implementation passes this cast, including IntRange; the call resolves to the
     * Range overload statically.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.getAt((CharSequence) object, (Range) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion is applied before args[0] is cast to Range.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.getAt((CharSequence) object, (Range) argumentArray[0]);
    }
}

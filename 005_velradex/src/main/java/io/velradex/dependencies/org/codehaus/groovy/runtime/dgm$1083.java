/*
 * Adapts the IntRange overload of StringGroovyMethods.getAt for a GString receiver, keeping
 * GString as its own receiver type rather than treating it as a plain CharSequence.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GString;
import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1083 extends GeneratedMetaMethod {
    public dgm$1083(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a GString; other CharSequence types fail this cast.
        return StringGroovyMethods.getAt((GString) object, (IntRange) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Arguments are coerced before the IntRange cast, unlike in invoke.
        return StringGroovyMethods.getAt((GString) object, (IntRange) argumentArray[0]);
    }
}

/*
 * Adapts the Range overload of StringGroovyMethods.getAt for a GString receiver, reachable through
 * direct and coercing entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GString;
import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1084 extends GeneratedMetaMethod {
    public dgm$1084(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Both casts are unchecked beforehand: a non-GString receiver or a non-Range args[0]
        // throws ClassCastException.
        return StringGroovyMethods.getAt((GString) object, (Range) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The coerced array is used for the Range cast.
        return StringGroovyMethods.getAt((GString) object, (Range) argumentArray[0]);
    }
}

/*
 * Adapts the Range overload of StringGroovyMethods.getAt for a String receiver through both
 * meta-method entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1089 extends GeneratedMetaMethod {
    public dgm$1089(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The String and Range casts run without coercion, so both must already hold exactly.
        return StringGroovyMethods.getAt((String) object, (Range) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Arguments are coerced before args[0] is cast to Range.
        return StringGroovyMethods.getAt((String) object, (Range) argumentArray[0]);
    }
}

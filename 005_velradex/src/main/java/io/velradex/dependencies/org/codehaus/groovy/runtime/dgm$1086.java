/*
 * Adapts the EmptyRange overload of StringGroovyMethods.getAt on a CharSequence receiver, giving
 * empty ranges a dispatch target separate from the Range and IntRange overloads.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.EmptyRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1086 extends GeneratedMetaMethod {
    public dgm$1086(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Only an EmptyRange passes this cast; a non-empty Range throws ClassCastException.
        return StringGroovyMethods.getAt((CharSequence) object, (EmptyRange) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Arguments are coerced before the EmptyRange cast.
        return StringGroovyMethods.getAt((CharSequence) object, (EmptyRange) argumentArray[0]);
    }
}

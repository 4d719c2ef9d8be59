/*
 * Exposes StringGroovyMethods.padLeft with a Number width for a CharSequence receiver, through
 * both meta method entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1117 extends GeneratedMetaMethod {
    public dgm$1117(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.padLeft((CharSequence) object, (Number) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array goes into a new final local instead of reassigning the parameter. The
        // width must sit at index 0 as a Number, or the cast throws ClassCastException.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.padLeft((CharSequence) object, (Number) arguments[0]);
    }
}

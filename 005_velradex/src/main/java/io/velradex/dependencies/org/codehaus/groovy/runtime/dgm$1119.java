/*
 * Exposes right padding of a character sequence to a numeric width as a meta method, passing the
 * CharSequence receiver and one Number argument to StringGroovyMethods.padRight.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1119 extends GeneratedMetaMethod {
    public dgm$1119(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses the arguments without conversion, so a first argument that is not a Number throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.padRight((CharSequence) object, (Number) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion against the declared parameter classes happens first, unlike invoke.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.padRight((CharSequence) object, (Number) arguments[0]);
    }
}

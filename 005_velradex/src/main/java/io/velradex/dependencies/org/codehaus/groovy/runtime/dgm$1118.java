/*
 * Exposes left padding of a character sequence as a meta method: both entry points cast the
 * receiver to CharSequence, the first argument to Number for the width and the second to
 * CharSequence for the padding, then delegate to StringGroovyMethods.padLeft.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1118 extends GeneratedMetaMethod {
    public dgm$1118(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the arguments as given, so a receiver or argument of another type throws
     * ClassCastException, and an array shorter than two elements fails on the index.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.padLeft((CharSequence) object, (Number) arguments[0], (CharSequence) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments against the declared parameter classes before the same casts
        // run.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.padLeft((CharSequence) object, (Number) arguments[0], (CharSequence) arguments[1]);
    }
}

/*
 * Exposes right padding with an explicit padding sequence as a meta method, handing the
 * CharSequence receiver, a Number width and a CharSequence pad to StringGroovyMethods.padRight.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1120 extends GeneratedMetaMethod {
    public dgm$1120(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Unlike the one-argument padRight form, this reads arguments[1], so the array needs at least
     * two elements or the call fails on the index.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.padRight((CharSequence) object, (Number) arguments[0], (CharSequence) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments against the declared parameter classes before casting both of
        // them.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.padRight((CharSequence) object, (Number) arguments[0], (CharSequence) arguments[1]);
    }
}

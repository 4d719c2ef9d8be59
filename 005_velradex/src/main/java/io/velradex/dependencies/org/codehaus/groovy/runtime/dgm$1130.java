/*
 * Exposes replaceAll for a CharSequence receiver with a CharSequence search argument and a
 * CharSequence replacement, delegating all three to StringGroovyMethods.replaceAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1130 extends GeneratedMetaMethod {
    public dgm$1130(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both arguments are cast to CharSequence, so a Closure replacement throws ClassCastException
     * here rather than reaching the Closure overload.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceAll((CharSequence) object, (CharSequence) arguments[0], (CharSequence) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the two casts.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceAll((CharSequence) object, (CharSequence) arguments[0], (CharSequence) arguments[1]);
    }
}

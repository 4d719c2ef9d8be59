/*
 * Exposes replaceFirst for a CharSequence receiver with CharSequence search and replacement
 * arguments, delegating to StringGroovyMethods.replaceFirst.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1134 extends GeneratedMetaMethod {
    public dgm$1134(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both arguments are cast to CharSequence, so a Closure replacement throws ClassCastException
     * here.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceFirst((CharSequence) object, (CharSequence) arguments[0], (CharSequence) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the two casts.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceFirst((CharSequence) object, (CharSequence) arguments[0], (CharSequence) arguments[1]);
    }
}

/*
 * Exposes replaceFirst for a CharSequence receiver with a compiled Pattern search argument and a
 * CharSequence replacement, delegating to StringGroovyMethods.replaceFirst.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1136 extends GeneratedMetaMethod {
    public dgm$1136(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The first argument must be a Pattern and the second a CharSequence; either mismatch throws
     * ClassCastException at the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceFirst((CharSequence) object, (Pattern) arguments[0], (CharSequence) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before both casts run.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceFirst((CharSequence) object, (Pattern) arguments[0], (CharSequence) arguments[1]);
    }
}

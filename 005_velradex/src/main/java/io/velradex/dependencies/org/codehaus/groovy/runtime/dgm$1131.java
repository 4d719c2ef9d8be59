/*
 * Exposes replaceAll for a CharSequence receiver where the search argument is a compiled
 * java.util.regex.Pattern and the replacement is a Closure, delegating to
 * StringGroovyMethods.replaceAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1131 extends GeneratedMetaMethod {
    public dgm$1131(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The first argument must already be a Pattern instance; a CharSequence in that position
     * throws ClassCastException and belongs to the CharSequence-search sibling instead.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceAll((CharSequence) object, (Pattern) arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the Pattern and Closure casts.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceAll((CharSequence) object, (Pattern) arguments[0], (Closure) arguments[1]);
    }
}

/*
 * Forwards the splitEachLine overload that separates on a compiled java.util.regex.Pattern and
 * hands the parts to a Closure. The receiver is cast to CharSequence, the pattern is read from
 * index 0 and the closure from index 1. The result of StringGroovyMethods.splitEachLine is
 * returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#splitEachLine(java.lang.CharSequence, java.util.regex.Pattern, io.velradex.dependencies.groovy.lang.Closure)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1145 extends GeneratedMetaMethod {

    public dgm$1145(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                                final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion runs here. Index 0 must already be a Pattern: a String separator at that index
     * fails the cast with ClassCastException.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.splitEachLine(
                        (CharSequence) target,
                        (java.util.regex.Pattern) parameters[0],
                        (io.velradex.dependencies.groovy.lang.Closure) parameters[1]
                );
    }

    /**
     * The order matters: coercion runs before the casts, so the casts see the converted arguments.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.splitEachLine((CharSequence)object, (java.util.regex.Pattern)argumentArray[0],
                (io.velradex.dependencies.groovy.lang.Closure)argumentArray[1]);
    }
}

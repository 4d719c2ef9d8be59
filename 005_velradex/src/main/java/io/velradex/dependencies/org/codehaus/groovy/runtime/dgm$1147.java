/*
 * Forwards stripIndent on a CharSequence receiver, with no extra arguments, to
 * StringGroovyMethods.stripIndent. Its result is returned without boxing. doMethodInvoke coerces
 * the argument array before making the same call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#stripIndent(java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1147 extends GeneratedMetaMethod {

    public dgm$1147(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                       final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is used. Receivers outside CharSequence fail the cast with
     * ClassCastException.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.stripIndent(
                        (CharSequence) target
                );
    }

    /**
     * Whatever coerceArgumentsToClasses returns is kept in argumentArray, but this overload reads
     * nothing from it.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.stripIndent((CharSequence)object);
    }
}

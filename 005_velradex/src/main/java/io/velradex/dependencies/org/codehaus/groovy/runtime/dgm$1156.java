/*
 * Forwards toBigDecimal on a CharSequence receiver to StringGroovyMethods.toBigDecimal and returns
 * its result unchanged. No arguments beyond the receiver are passed. doMethodInvoke coerces the
 * argument array first and then makes the same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#toBigDecimal(java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1156 extends GeneratedMetaMethod {

    public dgm$1156(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                        final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is used. A receiver outside CharSequence fails the cast with
     * ClassCastException before any parsing starts.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.toBigDecimal(
                        (CharSequence) target
                );
    }

    /**
     * The coerced array is assigned back, but this overload reads nothing from it.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.toBigDecimal((CharSequence)object);
    }
}

/*
 * Forwards a split call on any CharSequence receiver to StringGroovyMethods.split. Both entry
 * points cast the receiver and return split's result as it is, with no boxing step. doMethodInvoke
 * coerces the argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#split(java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1143 extends GeneratedMetaMethod {

    public dgm$1143(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                             final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The target takes only the receiver, so the parameters array plays no part in the result.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.split(
                        (CharSequence) target
                );
    }

    /**
     * String and StringBuilder receivers both pass the CharSequence cast; any other type raises
     * ClassCastException.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.split((CharSequence)object);
    }
}

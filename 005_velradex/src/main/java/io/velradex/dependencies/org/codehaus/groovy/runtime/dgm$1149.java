/*
 * Forwards stripMargin on a CharSequence receiver, using its default margin, to
 * StringGroovyMethods.stripMargin. The result is returned unboxed. doMethodInvoke coerces the
 * argument array first and then makes the same call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#stripMargin(java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1149 extends GeneratedMetaMethod {

    public dgm$1149(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                       final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is passed on. Receivers that are not a CharSequence raise
     * ClassCastException at the cast.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.stripMargin(
                        (CharSequence) target
                );
    }

    /**
     * The coerced array is assigned back to argumentArray, yet this overload takes nothing from
     * it.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.stripMargin((CharSequence)object);
    }
}

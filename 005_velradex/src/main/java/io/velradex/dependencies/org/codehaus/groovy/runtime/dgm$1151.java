/*
 * Forwards the stripMargin overload whose margin is given as a CharSequence to
 * StringGroovyMethods.stripMargin. Both the receiver and the argument at index 0 are cast to
 * CharSequence. The result is returned without boxing. doMethodInvoke runs
 * coerceArgumentsToClasses first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#stripMargin(java.lang.CharSequence, java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1151 extends GeneratedMetaMethod {

    public dgm$1151(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                             final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both casts need a CharSequence. A Character margin at index 0 fails here; that form is
     * handled by the char overload.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.stripMargin(
                        (CharSequence) target,
                        (CharSequence) parameters[0]
                );
    }

    /**
     * Coercion comes first, so the cast at index 0 sees the converted argument.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.stripMargin(
                (CharSequence)object,
                (CharSequence) argumentArray[0]
        );
    }
}

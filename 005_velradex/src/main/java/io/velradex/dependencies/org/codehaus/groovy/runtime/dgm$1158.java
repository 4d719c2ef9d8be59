/*
 * Forwards toBoolean on a String receiver to StringGroovyMethods.toBoolean and returns its result
 * without a boxing step. doMethodInvoke coerces the argument array first and then makes the same
 * call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#toBoolean(java.lang.String)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1158 extends GeneratedMetaMethod {

    public dgm$1158(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                     final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast is to String, not CharSequence. A StringBuilder or GString receiver therefore fails
     * with ClassCastException even though it holds text.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.toBoolean(
                        (java.lang.String) target
                );
    }

    /**
     * Coercion touches only the argument array; the receiver still has to be a String.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.toBoolean((java.lang.String)object);
    }
}

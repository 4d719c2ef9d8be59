/*
 * Exposes StringGroovyMethods.toFloat as a generated meta method whose receiver is a CharSequence.
 * The call uses no entries of the argument array, and doMethodInvoke still runs coercion before
 * delegating while invoke goes straight to the target.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#toFloat(java.lang.CharSequence)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1161 extends GeneratedMetaMethod {

    public dgm$1161(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                   final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        // A receiver that is not a CharSequence fails at this cast with ClassCastException before
        // toFloat is reached.
        return StringGroovyMethods.toFloat(
                        (CharSequence) target
                );
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.toFloat((CharSequence)object);
    }
}

/*
 * Forwards takeWhile with a Closure on a CharSequence receiver to StringGroovyMethods.takeWhile.
 * The closure is read from index 0. The result is returned without boxing. doMethodInvoke coerces
 * the argument array first and then makes the same call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link StringGroovyMethods#takeWhile(java.lang.CharSequence, io.velradex.dependencies.groovy.lang.Closure)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1154 extends GeneratedMetaMethod {

    public dgm$1154(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                                 final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are taken as given. A non-Closure at index 0 or a receiver that is not a
     * CharSequence fails its cast with ClassCastException.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.takeWhile(
                        (CharSequence) target,
                        (io.velradex.dependencies.groovy.lang.Closure) parameters[0]
                );
    }

    /**
     * Coercion runs before the closure is cast from index 0.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.takeWhile((CharSequence)object,
                (io.velradex.dependencies.groovy.lang.Closure)argumentArray[0]);
    }
}

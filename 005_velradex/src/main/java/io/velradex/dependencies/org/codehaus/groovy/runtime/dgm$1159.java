/*
 * Forwards toCharacter on a String receiver to StringGroovyMethods.toCharacter and returns its
 * result unchanged, with no boxing step. doMethodInvoke coerces the argument array before making
 * the same call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#toCharacter(java.lang.String)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1159 extends GeneratedMetaMethod {

    public dgm$1159(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                       final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be an actual String. Other CharSequence types such as StringBuilder fail
     * this cast with ClassCastException.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.toCharacter(
                        (java.lang.String) target
                );
    }

    /**
     * The coerced array is assigned back but not passed on; the call depends only on the receiver
     * cast.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.toCharacter((java.lang.String)object);
    }
}

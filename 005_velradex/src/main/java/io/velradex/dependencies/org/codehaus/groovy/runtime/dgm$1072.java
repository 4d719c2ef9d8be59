/*
 * Exposes StringGroovyMethods.find on a CharSequence receiver with a Pattern argument as a meta
 * method. Callers reach it through invoke, which casts directly, or through doMethodInvoke, which
 * coerces arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1072 extends GeneratedMetaMethod {
    public dgm$1072(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * There is no coercion on this path, so args[0] must already be a Pattern or the cast throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.find((CharSequence) object, (Pattern) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the casts, so arguments adjusted toward the declared parameter
        // classes pass the Pattern cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.find((CharSequence) object, (Pattern) argumentArray[0]);
    }
}

/*
 * Binds StringGroovyMethods.find for a CharSequence receiver, a compiled Pattern and a Closure,
 * letting the meta-method machinery call it with an Object array of arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1074 extends GeneratedMetaMethod {
    public dgm$1074(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion happens here: args[0] must be a Pattern, not a regex string, and args[1] must be
     * a Closure, or the casts fail.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.find((CharSequence) object, (Pattern) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion first lets both arguments be adjusted toward Pattern and Closure before
        // casting.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.find((CharSequence) object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
    }
}

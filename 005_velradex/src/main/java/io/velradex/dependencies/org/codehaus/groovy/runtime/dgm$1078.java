/*
 * Adapts the StringGroovyMethods.findAll overload that takes a CharSequence receiver, a compiled
 * Pattern and a Closure, so it can be dispatched by name at run time.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1078 extends GeneratedMetaMethod {
    public dgm$1078(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct path with no coercion: a string in place of the Pattern in args[0] fails the cast.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.findAll((CharSequence) object, (Pattern) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion precedes the casts, so the Pattern and Closure casts see the adjusted
        // arguments.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.findAll((CharSequence) object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
    }
}

/*
 * Wraps StringGroovyMethods.findAll over a CharSequence receiver with a precompiled Pattern,
 * routing the call through both meta-method entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1076 extends GeneratedMetaMethod {
    public dgm$1076(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The result of findAll is returned unchanged as an Object.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.findAll((CharSequence) object, (Pattern) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Here the arguments are coerced before args[0] is cast to Pattern, unlike in invoke
        // above.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.findAll((CharSequence) object, (Pattern) argumentArray[0]);
    }
}

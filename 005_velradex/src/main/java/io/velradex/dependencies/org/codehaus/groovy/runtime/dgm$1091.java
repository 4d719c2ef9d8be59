/*
 * Adapts the Collection overload of StringGroovyMethods.getAt for a java.util.regex.Matcher
 * receiver, reachable by name through the meta-method entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.regex.Matcher;

public class dgm$1091 extends GeneratedMetaMethod {
    public dgm$1091(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The Matcher and Collection casts run on the raw arguments without coercion.
        return StringGroovyMethods.getAt((Matcher) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The coerced array supplies the Collection passed with the Matcher.
        return StringGroovyMethods.getAt((Matcher) object, (Collection) argumentArray[0]);
    }
}

/*
 * Adapts the Collection overload of StringGroovyMethods.getAt on a CharSequence receiver, so
 * indexing text with a collection argument can be dispatched as a meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$1087 extends GeneratedMetaMethod {
    public dgm$1087(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The collection is passed through as cast, without inspecting its elements here.
        return StringGroovyMethods.getAt((CharSequence) object, (Collection) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The coerced array supplies the Collection cast.
        return StringGroovyMethods.getAt((CharSequence) object, (Collection) argumentArray[0]);
    }
}

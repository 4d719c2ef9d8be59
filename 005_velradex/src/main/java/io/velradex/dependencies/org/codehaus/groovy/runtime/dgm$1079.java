/*
 * Adapts the IntRange overload of StringGroovyMethods.getAt on a CharSequence receiver, so range
 * indexing on text can be dispatched as a meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1079 extends GeneratedMetaMethod {
    public dgm$1079(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The IntRange cast fixes which overload is called; a Range that is not an IntRange fails the
     * cast here rather than reaching the Range overload.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.getAt((CharSequence) object, (IntRange) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.getAt((CharSequence) object, (IntRange) argumentArray[0]);
    }
}

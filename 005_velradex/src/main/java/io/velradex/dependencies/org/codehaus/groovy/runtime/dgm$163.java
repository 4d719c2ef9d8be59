/*
 * Exposes DefaultGroovyMethods.each for List receivers. The List cast selects that overload rather
 * than the Collection or Iterable ones, and the delegate's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$163 extends GeneratedMetaMethod {
    public dgm$163(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path skips coercion, so args[0] must already be a Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.each(
                (java.util.List) object,
                (Closure) args[0]
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only argumentArray[0] is read after coercion; extra elements are ignored.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.each(
                (java.util.List) object,
                (Closure) argumentArray[0]
        );
    }
    
}

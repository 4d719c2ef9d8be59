/*
 * Adapts the StringGroovyMethods.findAll overload that takes a CharSequence receiver, a
 * CharSequence regex and a Closure. The Closure is passed straight through to findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1077 extends GeneratedMetaMethod {
    public dgm$1077(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both arguments are cast without coercion, so args[0] must be a CharSequence and args[1] a
     * Closure.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.findAll((CharSequence) object, (CharSequence) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is read for both positional casts; skipping the reassignment would
        // cast the raw arguments instead.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.findAll((CharSequence) object, (CharSequence) argumentArray[0], (Closure) argumentArray[1]);
    }
}

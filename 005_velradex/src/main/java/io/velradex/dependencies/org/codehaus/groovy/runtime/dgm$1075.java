/*
 * Wraps StringGroovyMethods.findAll with a CharSequence receiver and a CharSequence regex so that
 * it can be invoked dynamically as a meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1075 extends GeneratedMetaMethod {
    public dgm$1075(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * On the direct path the receiver and args[0] are cast as given, and a mismatch throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.findAll((CharSequence) object, (CharSequence) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Reassigning argumentArray keeps the coerced values for the cast below.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.findAll((CharSequence) object, (CharSequence) argumentArray[0]);
    }
}

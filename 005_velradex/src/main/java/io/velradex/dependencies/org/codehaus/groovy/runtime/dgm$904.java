/*
 * Returns ProcessGroovyMethods.getIn for a Process receiver; no arguments are used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$904 extends GeneratedMetaMethod {
    public dgm$904(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver only; anything but a Process or null throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.getIn((Process) object
        );
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs, but only the receiver reaches getIn.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.getIn((Process) object
        );
    }
}

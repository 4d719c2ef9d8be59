/*
 * Returns ProcessGroovyMethods.getOut for a Process receiver; no arguments are used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$905 extends GeneratedMetaMethod {
    public dgm$905(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Process or null for the cast to succeed.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.getOut((Process) object
        );
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs, but only the receiver reaches getOut.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.getOut((Process) object
        );
    }
}

/*
 * Returns ProcessGroovyMethods.getErr for a Process receiver; no arguments are used.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$903 extends GeneratedMetaMethod {
    public dgm$903(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A receiver that is not a Process throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.getErr((Process) object
        );
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is not passed on, since getErr takes only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.getErr((Process) object
        );
    }
}

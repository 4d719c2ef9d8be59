/*
 * Routes consumeProcessOutput on a Process receiver, a form that takes no arguments, to
 * ProcessGroovyMethods.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$889 extends GeneratedMetaMethod {
    public dgm$889(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Any args passed here are ignored, since the target takes only the receiver.
     */
    public Object invoke(Object object, Object[] args) {
        ProcessGroovyMethods.consumeProcessOutput((Process) object);
        // The target yields no value, so the caller always gets null.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // A receiver that is not a Process throws ClassCastException here.
        ProcessGroovyMethods.consumeProcessOutput((Process) object);
        return null;
    }
}

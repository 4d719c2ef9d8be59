/*
 * Lets closeStreams be called on a Process receiver: the receiver is cast to Process, handed to
 * ProcessGroovyMethods.closeStreams, and both entry points then return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$886 extends GeneratedMetaMethod {

    public dgm$886(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // A target that is not a Process throws ClassCastException here; no entries of args are
        // read.
        ProcessGroovyMethods.closeStreams((Process) target);
        return null;
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is assigned but not read, since the receiver is the only input passed
        // on.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.closeStreams((java.lang.Process) object);
        return null;
    }

}

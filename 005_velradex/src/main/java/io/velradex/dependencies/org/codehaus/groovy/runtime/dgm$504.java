/*
 * Calls DefaultGroovyMethods.println with any object as receiver and the PrintWriter as the
 * argument, the reverse of the PrintWriter-receiver wrapper; returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

/**
 * Implementation of println
 */
public class dgm$504 extends GeneratedMetaMethod {
    public dgm$504(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is not cast, but args[0] must be a PrintWriter or null.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println(object, (PrintWriter) args[0]);
        return null;
    }

    /**
     * Same call over the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println(object, (PrintWriter) argsToUse[0]);
        return null;
    }
}

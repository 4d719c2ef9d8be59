/*
 * Routes to DefaultGroovyMethods.println with a PrintWriter receiver and one uncast value,
 * returning null; any other receiver type throws ClassCastException.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintWriter;

/**
 * Implementation of println
 */
public class dgm$503 extends GeneratedMetaMethod {
    public dgm$503(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Reads only args[0]; any extra entries are ignored.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println((PrintWriter) object, args[0]);
        return null;
    }

    /**
     * Passes the first entry of the coerced array, so whatever coerceArgumentsToClasses returns is
     * what reaches println.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println((PrintWriter) object, argsToUse[0]);
        return null;
    }
}

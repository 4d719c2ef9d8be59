/*
 * Dispatches a call of consumeProcessErrorStream on a Process receiver with one Appendable
 * argument to ProcessGroovyMethods and hands back whatever that method returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$888 extends GeneratedMetaMethod {
    public dgm$888(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct path with no coercion; a non-Appendable argument fails at the cast.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.consumeProcessErrorStream((Process) object,
   (Appendable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the incoming one before the Appendable cast reads it.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.consumeProcessErrorStream((Process) object,
   (Appendable) argumentArray[0]
        );
    }
}

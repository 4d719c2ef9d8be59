/*
 * Routes consumeProcessOutput(Process, Appendable, Appendable) to ProcessGroovyMethods, with
 * args[0] and args[1] as the two Appendable targets in that order. Null is returned because the
 * target has no result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$891 extends GeneratedMetaMethod {
    public dgm$891(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion on this path; either argument failing the Appendable cast throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        ProcessGroovyMethods.consumeProcessOutput((Process) object,
   (Appendable) args[0]
,
   (Appendable) args[1]);
        // The caller always receives null here.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The reassigned array is the one both casts below read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.consumeProcessOutput((Process) object,
   (Appendable) argumentArray[0]
,
   (Appendable) argumentArray[1]
        );
        return null;
    }
}

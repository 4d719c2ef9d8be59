/*
 * Forwards consumeProcessOutputStream on a Process receiver with one Appendable argument to
 * ProcessGroovyMethods and returns its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$893 extends GeneratedMetaMethod {
    public dgm$893(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument is cast as is, so it must already implement Appendable.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.consumeProcessOutputStream((Process) object,
   (Appendable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion precedes the cast, so the converted value is what gets checked.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.consumeProcessOutputStream((Process) object,
   (Appendable) argumentArray[0]
        );
    }
}

/*
 * Forwards consumeProcessOutputStream on a Process receiver with one OutputStream argument to
 * ProcessGroovyMethods and returns its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$892 extends GeneratedMetaMethod {
    public dgm$892(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uncoerced call; a value that is not an OutputStream or null fails at the cast.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.consumeProcessOutputStream((Process) object,
   (OutputStream) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Conversion toward the declared parameter class happens before the cast.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.consumeProcessOutputStream((Process) object,
   (OutputStream) argumentArray[0]
        );
    }
}

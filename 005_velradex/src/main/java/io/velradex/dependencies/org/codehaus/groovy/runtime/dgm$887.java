/*
 * Adapts consumeProcessErrorStream(Process, OutputStream) from ProcessGroovyMethods to the
 * meta-method call interface: the receiver is cast to Process, the single argument to
 * OutputStream, and the target's result is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$887 extends GeneratedMetaMethod {
    public dgm$887(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Forwards without coercion, so args[0] must already be an OutputStream or null, or the cast
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return ProcessGroovyMethods.consumeProcessErrorStream((Process) object,
   (OutputStream) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercing first lets convertible arguments reach the OutputStream cast in a usable form.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return ProcessGroovyMethods.consumeProcessErrorStream((Process) object,
   (OutputStream) argumentArray[0]
        );
    }
}

/*
 * Adapts ProcessGroovyMethods.waitForProcessOutput(Process, OutputStream, OutputStream) to
 * GeneratedMetaMethod and always returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$913 extends GeneratedMetaMethod {
    public dgm$913(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The two streams are taken in order from args[0] and args[1], so the array needs at least
        // two elements, and each must be an OutputStream or null.
        ProcessGroovyMethods.waitForProcessOutput((Process)object, (OutputStream)args[0], (OutputStream)args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((Process)object, (OutputStream)arguments[0], (OutputStream)arguments[1]);
        return null;
    }
}

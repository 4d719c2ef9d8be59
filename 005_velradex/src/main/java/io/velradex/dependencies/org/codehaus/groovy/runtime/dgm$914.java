/*
 * Adapts ProcessGroovyMethods.waitForProcessOutput(Process, Appendable, Appendable) to
 * GeneratedMetaMethod, returning null from both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$914 extends GeneratedMetaMethod {
    public dgm$914(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] and args[1] fill the two Appendable slots in that order; an array with fewer
        // than two elements throws ArrayIndexOutOfBoundsException before the call.
        ProcessGroovyMethods.waitForProcessOutput((Process)object, (Appendable)args[0], (Appendable)args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The Appendable casts apply to the coerced values, not the raw ones.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((Process)object, (Appendable)arguments[0], (Appendable)arguments[1]);
        return null;
    }
}

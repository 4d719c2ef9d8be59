/*
 * Adapts ProcessGroovyMethods.waitForProcessOutput(Process), a form with no arguments, to
 * GeneratedMetaMethod and always returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$912 extends GeneratedMetaMethod {
    public dgm$912(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        ProcessGroovyMethods.waitForProcessOutput((Process)object);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because the helper takes only the receiver; nothing in
        // argumentArray reaches the call.
        coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForProcessOutput((Process)object);
        return null;
    }
}

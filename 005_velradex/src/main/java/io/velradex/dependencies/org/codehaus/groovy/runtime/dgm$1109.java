/*
 * A leftShift wrapper for a StringBuilder receiver; the receiver and first argument go to
 * StringGroovyMethods.leftShift and the result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1109 extends GeneratedMetaMethod {
    public dgm$1109(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.leftShift((StringBuilder) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the first coerced element is passed, and any further elements of the argument array
        // are ignored.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.leftShift((StringBuilder) object, arguments[0]);
    }
}

/*
 * A variant of the leftShift wrapper whose receiver must be a StringBuffer; the call and its one
 * Object argument go straight to StringGroovyMethods.leftShift.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1107 extends GeneratedMetaMethod {
    public dgm$1107(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The cast picks the StringBuffer overload at compile time, and a StringBuilder receiver
        // would throw ClassCastException here.
        return StringGroovyMethods.leftShift((StringBuffer) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.leftShift((StringBuffer) object, arguments[0]);
    }
}

/*
 * A leftShift wrapper for any CharSequence receiver, handing the receiver and first argument to
 * StringGroovyMethods.leftShift and returning whatever it yields.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1108 extends GeneratedMetaMethod {
    public dgm$1108(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.leftShift((CharSequence) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        // Because the receiver is cast to CharSequence, this call binds to the CharSequence
        // overload even when the runtime object is a String.
        return StringGroovyMethods.leftShift((CharSequence) object, arguments[0]);
    }
}

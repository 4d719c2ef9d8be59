/*
 * Forwards leftShift with a String receiver and one argument to StringGroovyMethods.leftShift and
 * returns its result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1106 extends GeneratedMetaMethod {
    public dgm$1106(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The first argument is passed raw as an Object; an empty arguments array fails with
        // ArrayIndexOutOfBoundsException.
        return StringGroovyMethods.leftShift((String) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        // Passes the coerced first element, not the caller's original value.
        return StringGroovyMethods.leftShift((String) object, arguments[0]);
    }
}

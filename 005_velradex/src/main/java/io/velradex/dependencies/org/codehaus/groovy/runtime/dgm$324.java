/*
 * Binds DefaultGroovyMethods.implies for a Boolean receiver and one Boolean argument, returning
 * the library's result without further boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$324 extends GeneratedMetaMethod {
    public dgm$324(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Both the receiver and args[0] must be Boolean or null; a non-Boolean value throws
        // ClassCastException.
        return DefaultGroovyMethods.implies(((Boolean)object), (Boolean)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.implies(((Boolean)object), (Boolean)argsArray[0]);
    }
}

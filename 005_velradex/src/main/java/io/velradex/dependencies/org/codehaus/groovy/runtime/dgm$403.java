/*
 * Exposes DefaultGroovyMethods.metaClass for any Object receiver with a Closure argument, the
 * Object-typed counterpart of the Class-receiver variant.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$403 extends GeneratedMetaMethod {
    public dgm$403(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // invoke passes arguments through unconverted, so arguments[0] must already be a Closure
        // or the cast throws ClassCastException.
        return DefaultGroovyMethods.metaClass((java.lang.Object) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.metaClass((java.lang.Object) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

/*
 * Exposes DefaultGroovyMethods.metaClass for a Class receiver and a Closure argument as a meta
 * method, casting both before delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$402 extends GeneratedMetaMethod {
    public dgm$402(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.metaClass((java.lang.Class) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        // Unlike invoke, this path first converts args toward the declared parameter classes; a
        // missing first argument throws ArrayIndexOutOfBoundsException at arguments[0].
        final Object[] arguments = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.metaClass((java.lang.Class) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]);
    }
}

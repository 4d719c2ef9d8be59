/*
 * Wraps the Closure asType helper as a meta method object, converting a closure receiver to the
 * target type given as its one Class argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$49
        extends GeneratedMetaMethod {
    public dgm$49(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asType((Closure) object, (Class) args[0]);
    }

    /**
     * The arguments are first coerced to the declared parameter classes, and then argument zero is
     * cast to Class.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.asType((Closure) object, (Class) arguments[0]);
    }
}

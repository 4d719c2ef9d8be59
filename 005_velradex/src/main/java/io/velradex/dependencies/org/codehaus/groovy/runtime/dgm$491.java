/*
 * Wraps the Number previous helper as a meta method object that takes no arguments and accepts a
 * receiver of any Number type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$491
        extends GeneratedMetaMethod {
    public dgm$491(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Number; a String receiver, for example, throws ClassCastException
     * before the helper runs.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.previous((Number) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.previous((Number) object);
    }
}

/*
 * Exposes StringGroovyMethods.uncapitalize on CharSequence receivers as a generated meta method,
 * and no argument beyond the receiver reaches the target.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1171 extends GeneratedMetaMethod {
    public dgm$1171(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is the direct path without coercion, and a receiver of any other type fails the
     * CharSequence cast.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.uncapitalize((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.uncapitalize((CharSequence) object);
    }
}

/*
 * Routes meta method calls for StringGroovyMethods.toShort on a CharSequence receiver straight to
 * the static target, skipping reflection.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1166 extends GeneratedMetaMethod {
    public dgm$1166(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument array is not read, and the receiver must be a CharSequence or the cast throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.toShort((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.toShort((CharSequence) object);
    }
}

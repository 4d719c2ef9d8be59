/*
 * Delivers StringGroovyMethods.toLong through the meta method interface for a CharSequence
 * receiver, with no further arguments passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1164 extends GeneratedMetaMethod {
    public dgm$1164(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.toLong((CharSequence) object);
    }

    /**
     * Being final, this method keeps the coerce-then-delegate order fixed for subclasses, and
     * coercion runs first even though only the receiver reaches toLong.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.toLong((CharSequence) object);
    }
}

/*
 * Bridges StringGroovyMethods.toInteger into meta method dispatch for CharSequence receivers, and
 * neither entry point reads the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1162 extends GeneratedMetaMethod {
    public dgm$1162(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.toInteger((CharSequence) object);
    }

    /**
     * Runs argument coercion before delegating, unlike invoke, then converts the CharSequence
     * receiver.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.toInteger((CharSequence) object);
    }
}

/*
 * Adapts the receiver-only overload of StringGroovyMethods.tokenize to the meta method interface,
 * while the overloads that take a delimiter are in dgm$1168 and dgm$1169.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1167 extends GeneratedMetaMethod {
    public dgm$1167(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No delimiter is passed, so this selects the single-parameter tokenize overload whatever the
     * argument array holds.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.tokenize((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.tokenize((CharSequence) object);
    }
}

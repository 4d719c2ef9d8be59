/*
 * Adapts the tokenize overload whose delimiter is a single Character, and it differs from dgm$1168
 * only in the cast applied to args[0].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1169 extends GeneratedMetaMethod {
    public dgm$1169(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must already be a Character, so a one-character String fails this cast, because
        // invoke performs no coercion.
        return StringGroovyMethods.tokenize((CharSequence) object, (Character) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return StringGroovyMethods.tokenize((CharSequence) object, (Character) args[0]);
    }
}

/*
 * Adapts StringGroovyMethods.tokenize with a CharSequence delimiter to the meta method interface,
 * casting both the receiver and args[0] to CharSequence before the static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1168 extends GeneratedMetaMethod {
    public dgm$1168(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.tokenize((CharSequence) object, (CharSequence) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        // The coerced array replaces args here because args[0] is read next, so the cast sees the
        // converted value.
        args = coerceArgumentsToClasses(args);
        return StringGroovyMethods.tokenize((CharSequence) object, (CharSequence) args[0]);
    }
}

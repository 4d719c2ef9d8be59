/*
 * Exposes StringGroovyMethods.denormalize for a CharSequence receiver. The call takes no
 * arguments, so both entry points pass only the cast receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1056 extends GeneratedMetaMethod {

    public dgm$1056(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.denormalize((CharSequence)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The array returned by coercion is not kept, since nothing below reads the arguments.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.denormalize((CharSequence)object);
    }
}

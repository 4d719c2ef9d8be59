/*
 * Exposes StringGroovyMethods.previous for a CharSequence receiver as a meta method that takes no
 * arguments and returns the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1125 extends GeneratedMetaMethod {
    public dgm$1125(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The arguments array is never read, so only the receiver cast can fail.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.previous((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because previous reads only the receiver; the coercion
        // call still runs before delegation.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.previous((CharSequence) object);
    }
}

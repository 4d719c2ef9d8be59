/*
 * Exposes StringGroovyMethods.readLines for a CharSequence receiver as a meta method with no
 * arguments, returning the delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1128 extends GeneratedMetaMethod {
    public dgm$1128(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Reads only the receiver; the arguments array is ignored.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.readLines((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because readLines takes no argument beyond the receiver.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.readLines((CharSequence) object);
    }
}

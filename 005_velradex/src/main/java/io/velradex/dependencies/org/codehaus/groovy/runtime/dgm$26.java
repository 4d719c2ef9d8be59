/*
 * Exposes DefaultGroovyMethods.asBoolean for a Boolean receiver. Both entry points cast the
 * receiver and box the primitive boolean result back into a Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$26 extends GeneratedMetaMethod {

    public dgm$26(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are ignored, and the result depends on the receiver alone. A receiver that is not
     * a Boolean fails the cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Boolean) object));
    }

    /**
     * Coerces the argument array as the other meta-methods do, although only the receiver feeds
     * the result.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Boolean) object));
    }
}

/*
 * Exposes DefaultGroovyMethods.asBoolean for a boolean[] receiver. Both entry points cast the
 * receiver and box the primitive boolean result into a Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$25 extends GeneratedMetaMethod {

    public dgm$25(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The truth value of the array is computed from the receiver alone, and any arguments are
     * ignored. A receiver of another type fails the boolean[] cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((boolean[]) object));
    }

    /**
     * Coerces the argument array as the other meta-methods do, although only the receiver feeds
     * the result.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((boolean[]) object));
    }
}

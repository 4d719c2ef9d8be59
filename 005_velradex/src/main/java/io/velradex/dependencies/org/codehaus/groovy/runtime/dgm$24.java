/*
 * Exposes DefaultGroovyMethods.asBoolean for a short[] receiver as a meta-method. Both entry
 * points cast the receiver and box the primitive boolean result into a Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$24 extends GeneratedMetaMethod {

    public dgm$24(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No argument is read here, so the result depends only on the receiver. A receiver that is not
     * a short[] fails the cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((short[]) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((short[]) object));
    }
}

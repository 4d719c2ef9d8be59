/*
 * Exposes disjoint as a runtime meta method on Iterable receivers. Both entry points cast the
 * receiver and the first argument to Iterable and box the primitive boolean result into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$128 extends GeneratedMetaMethod {
    public dgm$128(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The raw argument is cast without coercion, so a first argument that is not an Iterable
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.disjoint((Iterable) object, (Iterable) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.disjoint((Iterable) object, (Iterable) args[0]));
    }
}

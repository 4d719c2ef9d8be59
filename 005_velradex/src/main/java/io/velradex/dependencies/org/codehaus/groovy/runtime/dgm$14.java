/*
 * Exposes DefaultGroovyMethods.any for an arbitrary Object receiver and a Closure argument, boxing
 * the primitive result with DefaultTypeTransformation.box so it can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$14 extends GeneratedMetaMethod {

    public dgm$14(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is passed through uncast, so any object type is accepted here; only slot 0 must
     * be a Closure.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before the Closure cast, so the converted argument is what any receives.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(object, (io.velradex.dependencies.groovy.lang.Closure) argumentArray[0]));
    }
}

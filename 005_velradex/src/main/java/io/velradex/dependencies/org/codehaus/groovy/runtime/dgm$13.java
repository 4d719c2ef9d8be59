/*
 * Exposes DefaultGroovyMethods.any for an Iterable receiver and a Closure argument through the
 * meta-method interface. The primitive result is boxed with DefaultTypeTransformation.box so it
 * can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$13 extends GeneratedMetaMethod {

    public dgm$13(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Only slot 0 is read; further array entries are ignored, and a non-Closure value there fails
     * the cast.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any((java.lang.Iterable) object, (io.velradex.dependencies.groovy.lang.Closure) arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The parameter is reassigned so that the Closure cast below sees the coerced argument.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any((java.lang.Iterable) object, (io.velradex.dependencies.groovy.lang.Closure) argumentArray[0]));
    }
}

/*
 * Runs DefaultGroovyMethods.downto with the receiver converted to a primitive long by
 * DefaultTypeTransformation.longUnbox, plus a Number bound and a Closure. Nothing is returned from
 * the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$140 extends GeneratedMetaMethod {

    public dgm$140(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Unboxing to long selects the primitive-long overload of downto, unlike a cast to Long, which
     * keeps the receiver boxed; null is always returned afterwards.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        DefaultGroovyMethods.downto(DefaultTypeTransformation.longUnbox(object), (java.lang.Number) arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the original, so slots 0 and 1 are cast after conversion.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto(DefaultTypeTransformation.longUnbox(object), (java.lang.Number) argumentArray[0], (io.velradex.dependencies.groovy.lang.Closure) argumentArray[1]);
        return null;
    }
}

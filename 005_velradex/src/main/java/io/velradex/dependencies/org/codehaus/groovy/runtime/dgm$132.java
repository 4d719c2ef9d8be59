/*
 * Runs DefaultGroovyMethods.downto with the receiver as a primitive double, a Number bound and a
 * Closure. The receiver goes through DefaultTypeTransformation.doubleUnbox, so the double overload
 * of downto is chosen.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$132 extends GeneratedMetaMethod {

    public dgm$132(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * downto's outcome is not passed back; both entry points always return null after the loop
     * call completes.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        DefaultGroovyMethods.downto(DefaultTypeTransformation.doubleUnbox(object), (java.lang.Number) arguments[0], (io.velradex.dependencies.groovy.lang.Closure) arguments[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Arguments are coerced first so that the Number cast on slot 0 and the Closure cast on
        // slot 1 apply to converted values.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.downto(DefaultTypeTransformation.doubleUnbox(object), (java.lang.Number) argumentArray[0], (io.velradex.dependencies.groovy.lang.Closure) argumentArray[1]);
        return null;
    }
}

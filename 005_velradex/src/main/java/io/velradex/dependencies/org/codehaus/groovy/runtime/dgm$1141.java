/*
 * Reports the length of a StringBuffer through a meta method: StringGroovyMethods.size returns a
 * primitive int, which DefaultTypeTransformation.box wraps so both entry points can return it as
 * an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#size(java.lang.StringBuffer)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1141 extends GeneratedMetaMethod {

    /**
     * Passes the name, declaring class, return type and parameter classes straight to the
     * superclass, which keeps them for use by its inherited methods.
     */
    public dgm$1141(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                            final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        // The target must be a StringBuffer exactly; for a buffer holding 4 characters, size gives
        // 4 and box returns it as an Integer, while a StringBuilder throws ClassCastException at
        // the cast.
        return DefaultTypeTransformation.box(
                StringGroovyMethods.size(
                        (java.lang.StringBuffer) target
                )
        );
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // The coerced array is stored back into the parameter but never read afterwards, because
        // size takes no argument beyond the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.size((java.lang.StringBuffer)object));
    }
}

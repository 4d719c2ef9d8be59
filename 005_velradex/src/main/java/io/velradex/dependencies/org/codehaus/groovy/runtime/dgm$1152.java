/*
 * Forwards take with an int count on a CharSequence receiver to StringGroovyMethods.take. The
 * count at index 0 is unboxed with DefaultTypeTransformation.intUnbox before the call. The result
 * is returned as it is. doMethodInvoke coerces the argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link StringGroovyMethods#take(java.lang.CharSequence, int)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1152 extends GeneratedMetaMethod {

    public dgm$1152(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                            final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The boxed count becomes a primitive int. For example, Integer 3 gives 3, and a Short 3 gives
     * 3 as well through its Number view.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.take(
                        (CharSequence) target,
                        DefaultTypeTransformation.intUnbox( parameters[0] )
                );
    }

    /**
     * Unboxing reads index 0 only after coercion.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.take((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}

/*
 * Forwards take on a GString receiver to the GString overload of StringGroovyMethods.take. The
 * count at index 0 is unboxed to an int. The result is returned unchanged. doMethodInvoke coerces
 * the argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link StringGroovyMethods#take(io.velradex.dependencies.groovy.lang.GString, int)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1153 extends GeneratedMetaMethod {

    public dgm$1153(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                       final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a GString. A plain String fails this cast with ClassCastException; such
     * receivers belong to the CharSequence overload. The count is unboxed as usual, so Integer 2
     * gives 2.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.take(
                        (io.velradex.dependencies.groovy.lang.GString) target,
                        DefaultTypeTransformation.intUnbox( parameters[0] )
                );
    }

    /**
     * Coercion runs before the count is unboxed, so any conversion applied to index 0 is what take
     * receives.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.take(
                (io.velradex.dependencies.groovy.lang.GString)object,
                DefaultTypeTransformation.intUnbox(argumentArray[0])
        );
    }
}

/*
 * Forwards the stripIndent overload that takes an explicit int count to
 * StringGroovyMethods.stripIndent. The receiver is cast to CharSequence. The count at index 0 is
 * turned into a primitive with DefaultTypeTransformation.intUnbox. doMethodInvoke coerces the
 * argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#stripIndent(java.lang.CharSequence, int)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1148 extends GeneratedMetaMethod {

    public dgm$1148(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                            final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * intUnbox turns the boxed argument into an int. For example, Integer 4 becomes 4, and a Long
     * 4L gives the same value through its Number view.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.stripIndent(
                        (CharSequence) target,
                        DefaultTypeTransformation.intUnbox( parameters[0] )
                );
    }

    /**
     * The count is unboxed only after coercion, so it reads the converted value at index 0.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.stripIndent((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}

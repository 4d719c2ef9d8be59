/*
 * Forwards the stripMargin overload that takes a single margin character to
 * StringGroovyMethods.stripMargin. The receiver is cast to CharSequence. The margin at index 0
 * becomes a primitive char through DefaultTypeTransformation.charUnbox. doMethodInvoke coerces the
 * argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#stripMargin(java.lang.CharSequence, char)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1150 extends GeneratedMetaMethod {

    public dgm$1150(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                           final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * charUnbox turns the boxed argument into a char; for example, Character '|' becomes '|'. The
     * text variant of the margin is served by the CharSequence overload, not this one.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.stripMargin(
                        (CharSequence) target,
                        DefaultTypeTransformation.charUnbox( parameters[0] )
                );
    }

    /**
     * The margin is unboxed only after coercion has converted index 0.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.stripMargin(
                (CharSequence)object,
                DefaultTypeTransformation.charUnbox( argumentArray[0] )
        );
    }
}

/*
 * Lets a CharSequence answer startsWithAny by forwarding to StringGroovyMethods.startsWithAny. The
 * primitive boolean result is boxed through DefaultTypeTransformation.box so it can travel as an
 * Object. doMethodInvoke coerces the argument array first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#startsWithAny(java.lang.CharSequence, java.lang.CharSequence[])} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1146 extends GeneratedMetaMethod {

    public dgm$1146(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                         final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The prefixes arrive as a single element. For the receiver "groovy" checked against "gr" and
     * "ja", parameters is {new CharSequence[]{"gr", "ja"}}, and parameters[0] is cast to
     * CharSequence[] as a whole.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return DefaultTypeTransformation.box(
                StringGroovyMethods.startsWithAny(
                        (CharSequence) target,
                        (CharSequence[]) parameters[0]
                )
        );
    }

    /**
     * If index 0 does not hold a CharSequence array after coercion, the cast raises
     * ClassCastException.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.startsWithAny((CharSequence)object,
                (CharSequence[])argumentArray[0]));
    }
}

/*
 * Lets a Matcher answer the size call as a meta method by forwarding to StringGroovyMethods.size.
 * Both entry points cast the receiver to Matcher and make the same static call. The int result
 * goes through DefaultTypeTransformation.box so it can be returned as an Object. doMethodInvoke
 * differs only in running coerceArgumentsToClasses on the argument array before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#size(java.util.regex.Matcher)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1142 extends GeneratedMetaMethod {

    public dgm$1142(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                       final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are taken as they arrive, with no coercion. A receiver that is not a Matcher fails
     * the cast with ClassCastException before size runs.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return DefaultTypeTransformation.box(
                StringGroovyMethods.size(
                        (java.util.regex.Matcher) target
                )
        );
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.size((java.util.regex.Matcher)object));
    }
}

/*
 * Adapts DefaultGroovyMethods.count for an Object array receiver to the meta method interface, so
 * the runtime can call it without reflection. invoke passes the arguments as given, while
 * doMethodInvoke first coerces them to the declared parameter classes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link DefaultGroovyMethods#count(Object[], Object)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$116 extends GeneratedMetaMethod {

    public dgm$116(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                            final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        // The receiver must be an Object array or the cast throws ClassCastException, and
        // parameters[0] is the value to count.
        return DefaultGroovyMethods.count((Object[]) target, (Object) parameters[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((Object[])object, (Object) argumentArray[0]);
    }
}

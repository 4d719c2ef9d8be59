/*
 * Dispatches reverse with no parameters on a List receiver, returning whatever
 * DefaultGroovyMethods.reverse produces for that List.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$530 extends GeneratedMetaMethod {
    public dgm$530(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.reverse((java.util.List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded, because reverse takes only the receiver. The call still
        // comes before the reversal.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((java.util.List) object);
    }
}

/*
 * Dispatches reverse on an Iterator receiver. It has no parameters, so only the receiver is
 * forwarded to DefaultGroovyMethods.reverse.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$529 extends GeneratedMetaMethod {
    public dgm$529(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The cast selects the Iterator overload of reverse.
        return DefaultGroovyMethods.reverse((java.util.Iterator) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded, since reverse takes only the receiver. Coercion still
        // runs first.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((java.util.Iterator) object);
    }
}

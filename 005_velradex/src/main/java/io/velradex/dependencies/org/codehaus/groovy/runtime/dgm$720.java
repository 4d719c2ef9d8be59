/*
 * Exposes the Groovy toUnique extension for a List receiver with no extra argument as a
 * meta-method; both entry points pass only the receiver, cast to java.util.List.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$720 extends GeneratedMetaMethod {

    public dgm$720(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((List) object);
    }
    /**
     * Coercion runs first but contributes nothing to the call; a Set or other non-List receiver
     * fails the List cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((List) object);
    }

}

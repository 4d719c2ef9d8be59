/*
 * Exposes DefaultGroovyMethods.contains for any Iterable receiver, compares it against an uncast
 * Object argument and boxes the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$107 extends GeneratedMetaMethod {

    public dgm$107(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Iterable<Object> cast is unchecked: at runtime only the receiver being an Iterable
        // is verified, and element types are never inspected here. args[0] passes through uncast,
        // so null reaches contains.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((Iterable<Object>)object, args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((Iterable<Object>)object, argumentArray[0]));
    }
}

/*
 * Exposes DefaultGroovyMethods.contains for a boolean array receiver. The value searched for stays
 * an uncast Object, and the result is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$106 extends GeneratedMetaMethod {

    public dgm$106(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] is passed without a cast, so any object type reaches contains. Only the receiver
        // must be a boolean[].
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((boolean[])object, args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((boolean[])object, argumentArray[0]));
    }
}

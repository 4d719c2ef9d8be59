/*
 * Looks up the meta class of any receiver through the Object overload of
 * DefaultGroovyMethods.getMetaClass. No cast is made, so every receiver type is accepted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$295 extends GeneratedMetaMethod {
    public dgm$295(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The argument array plays no part in the result.
        return DefaultGroovyMethods.getMetaClass(object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getMetaClass(object);
    }
}

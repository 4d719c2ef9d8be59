/*
 * Adapts DefaultGroovyMethods.any on a plain Object receiver, which takes no further argument, and
 * boxes its primitive result to meet the Object-returning meta method contract.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$12 extends GeneratedMetaMethod {
    public dgm$12(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * box wraps the primitive result in its wrapper type so that it can be returned as an Object,
     * and no receiver cast is needed because the target accepts any Object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(object));
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(object));
    }
}

/*
 * Combines an object array with a single value of any type through the static plus helper, passing
 * the argument without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$459 extends GeneratedMetaMethod {

    public dgm$459(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No cast is applied to args[0], so any object, including null, reaches the helper unchanged,
     * and Java binds the call to the helper overload taking Object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Object[]) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Object[]) object, argumentArray[0]);
    }
}

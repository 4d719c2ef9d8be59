/*
 * Binds abs to Number receivers. The receiver is cast to Number, DefaultGroovyMethods.abs computes
 * the value, and DefaultTypeTransformation.box wraps that result as an Object for the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "abs" method
 */
public class dgm$2 extends GeneratedMetaMethod {

    public dgm$2(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The result is boxed because invoke must return Object, and its wrapper type follows the
        // primitive that abs returns.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Number) object));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Number) object));
    }
}

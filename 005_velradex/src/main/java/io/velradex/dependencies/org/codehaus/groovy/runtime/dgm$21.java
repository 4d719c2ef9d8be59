/*
 * Binds asBoolean to int[] receivers. The receiver is cast to int[], and the primitive result of
 * DefaultGroovyMethods.asBoolean is boxed so it can be returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "asBoolean" method
 */
public class dgm$21 extends GeneratedMetaMethod {

    public dgm$21(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // An Integer[] receiver is an Object[], not an int[], so it fails this cast with
        // ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((int[]) object));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((int[]) object));
    }
}

/*
 * Exposes summing a long[] receiver as a meta-method that takes no arguments, boxing the primitive
 * result because both entry points must return Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$608 extends GeneratedMetaMethod {
    public dgm$608(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// A receiver that is not a long[] fails the cast with ClassCastException before any summing
// happens.
return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( long[] ) object)));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is ignored because this call takes no arguments beyond the receiver.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( long[] ) object)));
    }
}

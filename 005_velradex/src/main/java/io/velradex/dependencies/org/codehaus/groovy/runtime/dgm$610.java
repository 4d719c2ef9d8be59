/*
 * Exposes summing a short[] receiver as a meta-method that takes no arguments, boxing the
 * primitive total so that both entry points can return Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$610 extends GeneratedMetaMethod {
    public dgm$610(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// A receiver of any other array type fails the short[] cast with ClassCastException.
return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( short[] ) object)));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is unused because no argument reaches sum.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( short[] ) object)));
    }
}

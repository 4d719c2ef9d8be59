/*
 * Exposes summing a long[] with a starting value as a meta-method, unboxing the single argument to
 * long and boxing the long result back to an object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$609 extends GeneratedMetaMethod {
    public dgm$609(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// longUnbox turns the argument into a primitive long; for example, {1, 2} with 10 gives 13.
return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( long[] ) object),DefaultTypeTransformation.longUnbox(args[0])));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before unboxing so that array[0] already matches the declared parameter
        // class.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( long[] ) object),DefaultTypeTransformation.longUnbox(array[0])));
    }
}

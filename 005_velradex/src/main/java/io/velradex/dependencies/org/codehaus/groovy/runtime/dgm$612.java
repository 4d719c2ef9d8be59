/*
 * Exposes swapping two positions of a byte[] as a meta-method: the receiver is cast to byte[],
 * both index arguments are unboxed with intUnbox, and the array that swap returns is passed back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$612 extends GeneratedMetaMethod {
    public dgm$612(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// Example: {1, 2, 3} with indices 0 and 2 becomes {3, 2, 1}; a non-numeric index argument fails in
// intUnbox.
return   DefaultGroovyMethods.swap((( byte[] ) object),DefaultTypeTransformation.intUnbox(args[0]),DefaultTypeTransformation.intUnbox(args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Both indices are read from the coerced array, not from the raw arguments.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.swap((( byte[] ) object),DefaultTypeTransformation.intUnbox(array[0]),DefaultTypeTransformation.intUnbox(array[1]));
    }
}

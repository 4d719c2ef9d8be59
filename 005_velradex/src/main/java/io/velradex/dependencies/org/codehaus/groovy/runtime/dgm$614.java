/*
 * Exposes swapping two positions of a double[] as a meta-method: the receiver is cast to double[],
 * both indices are unboxed to int, and the result of swap is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$614 extends GeneratedMetaMethod {
    public dgm$614(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// Only the indices are unboxed; the element values are moved as doubles, so {1.5, 2.5} with 0 and
// 1 becomes {2.5, 1.5}.
return   DefaultGroovyMethods.swap((( double[] ) object),DefaultTypeTransformation.intUnbox(args[0]),DefaultTypeTransformation.intUnbox(args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Reads the indices from the coerced array rather than from argumentArray.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.swap((( double[] ) object),DefaultTypeTransformation.intUnbox(array[0]),DefaultTypeTransformation.intUnbox(array[1]));
    }
}

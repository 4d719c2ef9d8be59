/*
 * Exposes swapping two positions of a List as a meta-method: the receiver is cast to List, the two
 * index arguments are converted with intUnbox, and the result of swap is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$621 extends GeneratedMetaMethod {
    public dgm$621(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// Unlike the array variants, the receiver here is a List; for example, [a, b, c] with indices 0
// and 2 becomes [c, b, a].
return   DefaultGroovyMethods.swap((( List ) object),DefaultTypeTransformation.intUnbox(args[0]),DefaultTypeTransformation.intUnbox(args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Reads both indices from the coerced array rather than from the raw argumentArray.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.swap((( List ) object),DefaultTypeTransformation.intUnbox(array[0]),DefaultTypeTransformation.intUnbox(array[1]));
    }
}

/*
 * Exposes swapping two positions of an Object[] as a meta-method: the receiver is cast to
 * Object[], both index arguments are unboxed to int, and the array that swap returns is passed
 * back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$618 extends GeneratedMetaMethod {
    public dgm$618(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// Any reference array passes the Object[] cast, but a primitive array does not; for example, {"x",
// "y"} with 0 and 1 becomes {"y", "x"}.
return   DefaultGroovyMethods.swap((( Object[] ) object),DefaultTypeTransformation.intUnbox(args[0]),DefaultTypeTransformation.intUnbox(args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, and both indices are read from its result.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.swap((( Object[] ) object),DefaultTypeTransformation.intUnbox(array[0]),DefaultTypeTransformation.intUnbox(array[1]));
    }
}

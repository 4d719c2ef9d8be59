/*
 * Exposes swapping two positions of a char[] as a meta-method: the receiver is cast, the two index
 * arguments are unboxed to int, and swap's return value is handed back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$613 extends GeneratedMetaMethod {
    public dgm$613(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// Example: {'a', 'b', 'c'} with indices 0 and 1 becomes {'b', 'a', 'c'}, and the same array is
// returned.
return   DefaultGroovyMethods.swap((( char[] ) object),DefaultTypeTransformation.intUnbox(args[0]),DefaultTypeTransformation.intUnbox(args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first so that each index matches the declared parameter class before
        // intUnbox reads it.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.swap((( char[] ) object),DefaultTypeTransformation.intUnbox(array[0]),DefaultTypeTransformation.intUnbox(array[1]));
    }
}

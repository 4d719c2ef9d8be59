/*
 * Exposes take on an Object[] receiver as a meta-method: the count argument is unboxed with
 * intUnbox and passed with the cast array to DefaultGroovyMethods.take.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$627 extends GeneratedMetaMethod {
    public dgm$627(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The count is unboxed to a primitive int; for example, {a, b, c} with 2 yields {a, b}.
return   DefaultGroovyMethods.take((( Object[] ) object),DefaultTypeTransformation.intUnbox(args[0]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first so that array[0] matches the declared parameter class before
        // intUnbox reads it.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.take((( Object[] ) object),DefaultTypeTransformation.intUnbox(array[0]));
    }
}

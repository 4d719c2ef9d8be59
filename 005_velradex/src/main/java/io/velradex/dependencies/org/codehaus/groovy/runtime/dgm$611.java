/*
 * Exposes summing a short[] with a starting value as a meta-method, converting the argument with
 * shortUnbox and boxing the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$611 extends GeneratedMetaMethod {
    public dgm$611(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The starting value is unboxed to short to match the primitive overload; for example, {1, 2} with
// 3 gives 6.
return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( short[] ) object),DefaultTypeTransformation.shortUnbox(args[0])));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion comes first so that array[0] matches the declared parameter class before it is
        // unboxed.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultTypeTransformation.box(DefaultGroovyMethods.sum((( short[] ) object),DefaultTypeTransformation.shortUnbox(array[0])));
    }
}

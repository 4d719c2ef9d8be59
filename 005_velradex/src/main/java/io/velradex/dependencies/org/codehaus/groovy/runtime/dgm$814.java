/*
 * Exposes EncodingGroovyMethods.encodeBase64 for a boxed Byte[] receiver and one boolean flag as a
 * meta method, returning whatever encodeBase64 returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$814 extends GeneratedMetaMethod {
    public dgm$814(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                // The receiver must be a Byte[] of wrapper objects, not a primitive byte[].
                // booleanUnbox turns the first argument into the primitive boolean that this
                // overload takes.
                return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeBase64((Byte[])object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Only index 0 of the coerced array is read, and it is unboxed the same way as in invoke.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeBase64((Byte[])object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
    }

}

/*
 * Exposes DefaultGroovyMethods.asBoolean for primitive byte[] receivers. The primitive boolean it
 * returns is boxed so it can be returned as an Object, and no argument is read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$17 extends GeneratedMetaMethod {
    public dgm$17(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is cast and passed on, so the args array does not affect the result.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(
                (byte[]) object
        ));
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion still runs before the call, but asBoolean receives only the receiver.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(
                (byte[]) object
        ));
    }
    
}

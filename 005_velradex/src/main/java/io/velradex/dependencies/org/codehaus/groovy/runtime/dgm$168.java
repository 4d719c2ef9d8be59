/*
 * Exposes DefaultGroovyMethods.eachByte for boxed Byte[] receivers. The delegate's result is
 * dropped and null is always returned, which mirrors the binding for the primitive byte[]
 * receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$168 extends GeneratedMetaMethod {
    public dgm$168(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A primitive byte[] receiver is not a Byte[] and fails this cast.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.eachByte(
                (Byte[]) object,
                (Closure) args[0]
        );
        // Nothing from eachByte is returned; the result is always null.
        return null;
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only argumentArray[0] is read after coercion.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.eachByte(
                (Byte[]) object,
                (Closure) argumentArray[0]
        );
        return null;
    }
    
}

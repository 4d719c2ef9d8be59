/*
 * Answers contains for a byte[] receiver by passing the first argument to
 * DefaultGroovyMethods.contains and boxing the boolean result, since both entry points must return
 * Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$98 extends GeneratedMetaMethod {

    public dgm$98(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Uses args[0] as given. With no try block, a cast or index failure propagates straight to the
     * caller.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((byte[])object, args[0]));
    }

    /**
     * Element 0 is read from the array coerceArgumentsToClasses returns, not from the caller's
     * original.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = this.coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((byte[])object, argumentArray[0]));
    }
}

/*
 * Binds asBoolean to float[] receivers. It calls DefaultGroovyMethods.asBoolean on the cast array
 * and boxes the primitive result so it can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "asBoolean" method
 */
public class dgm$20 extends GeneratedMetaMethod {

    public dgm$20(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Only a float[] passes the cast; a double[] or Float[] receiver throws ClassCastException
        // before asBoolean runs.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((float[]) object));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((float[]) object));
    }
}

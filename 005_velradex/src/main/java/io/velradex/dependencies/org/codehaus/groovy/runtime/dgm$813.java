/*
 * Adapts EncodingGroovyMethods.encodeBase64 for a byte[] receiver plus one boolean argument, and
 * returns the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$813 extends GeneratedMetaMethod{

    public dgm$813(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * arguments[0] is converted to a primitive boolean by DefaultTypeTransformation.booleanUnbox
     * before the call. An empty array throws ArrayIndexOutOfBoundsException, and a receiver that
     * is not a byte[] throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return EncodingGroovyMethods.encodeBase64((byte[]) object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
    }

    /**
     * The boolean is taken from the coerced array, so coercion must run first.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return EncodingGroovyMethods.encodeBase64((byte[]) object, DefaultTypeTransformation.booleanUnbox(argumentArray[0]));
    }
}

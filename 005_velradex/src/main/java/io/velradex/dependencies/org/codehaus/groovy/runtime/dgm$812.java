/*
 * Adapts EncodingGroovyMethods.encodeBase64 for a boxed Byte[] receiver, returning whatever that
 * method returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$812 extends GeneratedMetaMethod{

    /**
     * Passes the descriptors to the superclass unchanged.
     */
    public dgm$812(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast is to the wrapper array Byte[], so a primitive byte[] receiver throws
     * ClassCastException. Arguments are not used.
     */
    public Object invoke(Object object, Object[] arguments) {
        return EncodingGroovyMethods.encodeBase64((Byte[]) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return EncodingGroovyMethods.encodeBase64((Byte[]) object);
    }
}

/*
 * Adapts EncodingGroovyMethods.encodeBase64 for a primitive byte[] receiver. Both entry points
 * cast the receiver and return the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$811 extends GeneratedMetaMethod{

    /**
     * All state lives in the superclass, and nothing is kept here.
     */
    public dgm$811(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only a byte[] receiver passes the cast, so a Byte[] throws ClassCastException here.
     */
    public Object invoke(Object object, Object[] arguments) {
        return EncodingGroovyMethods.encodeBase64((byte[]) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return EncodingGroovyMethods.encodeBase64((byte[]) object);
    }
}

/*
 * Adapts EncodingGroovyMethods.decodeBase64 for a String receiver. Both entry points cast the
 * receiver and return the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$809 extends GeneratedMetaMethod{

    /**
     * Forwards all metadata to the superclass and stores nothing itself.
     */
    public dgm$809(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are ignored, and a receiver that is not a String throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return EncodingGroovyMethods.decodeBase64((String) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return EncodingGroovyMethods.decodeBase64((String) object);
    }
}

/*
 * Exposes EncodingGroovyMethods.encodeHex for a boxed Byte[] receiver as a meta method. No
 * argument is passed to encodeHex, so neither method indexes the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$816 extends GeneratedMetaMethod {
    public dgm$816(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                // A primitive byte[] receiver fails this cast, because byte[] is not a subtype of
                // Byte[] in Java.
                return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeHex((Byte[])object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeHex((Byte[])object);
    }

}

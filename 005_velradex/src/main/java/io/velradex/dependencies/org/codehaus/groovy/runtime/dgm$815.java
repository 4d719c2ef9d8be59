/*
 * Exposes the one-argument EncodingGroovyMethods.encodeHex for a primitive byte[] receiver as a
 * meta method, returning whatever encodeHex returns. No argument is passed to encodeHex.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$815 extends GeneratedMetaMethod {
    public dgm$815(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                // The cast to primitive byte[] selects this overload. A Byte[] receiver fails here
                // with ClassCastException, because Java does not convert between the two array
                // types.
                return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeHex((byte[])object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.EncodingGroovyMethods.encodeHex((byte[])object);
    }

}

/*
 * Adapts EncodingGroovyMethods.decodeHex for a String receiver. Both entry points cast the
 * receiver and return the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$810 extends GeneratedMetaMethod{

    /**
     * Passes every descriptor to the superclass and holds no fields.
     */
    public dgm$810(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No argument is read, and a non-String receiver fails the cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return EncodingGroovyMethods.decodeHex((String) object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return EncodingGroovyMethods.decodeHex((String) object);
    }
}

/*
 * Exposes tail on an Object[] receiver as a meta-method that takes no arguments; for example, {1,
 * 2, 3} yields {2, 3}.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$622 extends GeneratedMetaMethod {
    public dgm$622(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// A primitive array receiver fails the Object[] cast with ClassCastException.
return   DefaultGroovyMethods.tail((( Object[] ) object));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because tail takes nothing but the receiver.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.tail((( Object[] ) object));
    }
}

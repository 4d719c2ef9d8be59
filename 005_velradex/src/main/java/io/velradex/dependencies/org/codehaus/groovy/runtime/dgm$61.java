/*
 * Exposes the single-argument collect call on any receiver as a meta-method; the receiver is
 * passed uncast because collect accepts a plain Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$61 extends GeneratedMetaMethod {
    public dgm$61(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
return   DefaultGroovyMethods.collect(object);
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced result is dropped since collect here receives no arguments beyond the
        // receiver.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.collect(object);
    }
}
